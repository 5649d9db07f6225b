package com.teldavia.android.bo;

/**
 * Plain holder of a player's profile fields with no behaviour. Every field is public and stays
 * null, or false for IsFavorite, until a caller sets it. The counts are kept as strings.
 */
public class PlayerProfileDetails {

	public String pid;
	public String position;
	public String position_id;
	public String name;
	public String ImageUrl;

	public String Team;
	public String HeightWeight;
	public String BirthDate;
	public String Experience;
	public String Sport;
	public String College;
	public String JerseyNo;
	public String YoutubeLink;
	public String TwitterLink;
	public String BlogLink;
	public String GoogleLink;
	public String WikipediaLink;
	public String ImageContent;
	public boolean IsFavorite;

	public String NewsCount;
	public String CommentsCount;
	
}
