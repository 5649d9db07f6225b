package zendesk.support.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Zendesk support request screen: not the real library, which is not served. No
 * network: the screen only shows the tags the request would carry, and nothing is sent.
 */
public class RequestActivity extends Activity {

    private static final String EXTRA_TAGS = "zendesk.support.request.TAGS";

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private final ArrayList<String> tags = new ArrayList<>();

        public Builder withTags(List<String> tags) {
            this.tags.addAll(tags);
            return this;
        }

        public void show(Context context) {
            context.startActivity(new Intent(context, RequestActivity.class)
                    .putStringArrayListExtra(EXTRA_TAGS, tags));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tagsView = new TextView(this);
        tagsView.setText(TextUtils.join("\n", getIntent().getStringArrayListExtra(EXTRA_TAGS)));
        setContentView(tagsView);
    }
}
