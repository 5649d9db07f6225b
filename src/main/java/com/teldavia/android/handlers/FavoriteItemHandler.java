/*
 * SAX handler that turns player elements into FavoriteItem objects and files each into one of four
 * static league lists. Character data builds up in text, which is reset at every start tag, so
 * each end tag sees only the text read since the latest start tag. A player start tag creates the
 * item, and its pid, pname and position end tags fill it. Its image_url end tag sets the image and
 * files it under the most recent sport value. The lists outlive each parse and are emptied only by
 * clearAllArray.
 */
package com.teldavia.android.handlers;

import android.util.Log;

import com.teldavia.android.bo.FavoriteItem;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FavoriteItemHandler extends DefaultHandler{

	/**
	 * Static lists shared by every handler instance; endElement adds to them and clearAllArray
	 * empties them.
	 */
	public static ArrayList<FavoriteItem> FavoriteConstantsarrayNFL=new ArrayList<FavoriteItem>();
	public static ArrayList<FavoriteItem> FavoriteConstantsarrayMLB=new ArrayList<FavoriteItem>();
	public static ArrayList<FavoriteItem> FavoriteConstantsarrayNBA=new ArrayList<FavoriteItem>();
	public static ArrayList<FavoriteItem> FavoriteConstantsarrayNHL=new ArrayList<FavoriteItem>();
	 public static ArrayList<FavoriteItem> all = new ArrayList<FavoriteItem>();
	
	/**
	 * Text of the latest sport element; it carries over, so every later player is filed under it
	 * until another sport element ends.
	 */
	String sports;
	
	boolean insitetable=false;
	boolean insidefromuser=false;
	boolean insidemessage=false;
	boolean insidedate=false;
	String text = "";
	
	FavoriteItem obj;
	
	@Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
        // A parser may split one element's text across several calls, so the chunks are appended
        // rather than assigned.
        text += new String(ch, start, length);
    }
	
	@Override
    public void endDocument() throws SAXException {
        // Nothing to do
            super.endDocument();
    }
	
	@Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if (localName.equals("sport"))  {
        	
        	sports=text;
        	
            Log.e("------",text);
            
           }
        
        // obj is null until the first player start tag, so these setters need a player element to
        // open first.
        if (localName.equals("pid"))  obj.setId(text);
        
        if (localName.equals("pname"))  obj.setName(text);
       
        if (localName.equals("position"))  obj.setPosition(text);
        
        
        
        // image_url closes out the item: with sports "NBA" it joins the NBA list. Any sport other
        // than the four listed leaves the item unfiled.
        if (localName.equals("image_url"))          	
        	{
        		obj.setImage(text);
                
              if(sports.equals("NFL")){        	  
            	  FavoriteConstantsarrayNFL.add(obj);
                		}
              else if(sports.equals("MLB")){        	  
            	  FavoriteConstantsarrayMLB.add(obj); 
                		}
              else if(sports.equals("NBA")){        	  
            	  FavoriteConstantsarrayNBA.add(obj);
                		}
              else if(sports.equals("NHL")){	        		 
	        		 FavoriteConstantsarrayNHL.add(obj);
	              		}
            
        	}        
    }
    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        Log.e("ANY TAG START", "ANY TAG START");
    }
    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        text="";
        if (localName.equals("player"))  obj=new FavoriteItem(); 
        
        
    }
    
    /**
     * Meant to run before a new parse, since the lists keep earlier results and a second parse
     * would otherwise add duplicates.
     */
    public static void clearAllArray(){
    	FavoriteConstantsarrayNFL.clear();
	 	FavoriteConstantsarrayMLB.clear();
	 	FavoriteConstantsarrayNBA.clear();	     
	    FavoriteConstantsarrayNHL.clear();  	
	    all.clear();
	}
    
    /**
     * True when any of the four league lists has at least one item.
     */
    public static boolean hasAnyFavouriteItems(){
    	return (FavoriteConstantsarrayNFL.size() != 0  || 
    			FavoriteConstantsarrayMLB.size() != 0 || 
    			FavoriteConstantsarrayNBA.size() != 0 || 
    			FavoriteConstantsarrayNHL.size() != 0   );
    }
}
