/*
 * Inflates layout web_search and looks up its back button, close button, progress bar and web view
 * once, keeping them in public final fields. Callers get an instance only through inflate, then
 * use getRoot as the view to show.
 */
package s3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.webkit.WebView;

import app.R;

/** View binding of layout web_search, in the form the build's view binding would give it. */
public final class WebSearchBinding {
    private final LinearLayout rootView;
    public final Button backButton;
    public final Button closeButton;
    public final ProgressBar progressBar;
    public final WebView webView;

    private WebSearchBinding(LinearLayout rootView) {
        this.rootView = rootView;
        backButton = rootView.findViewById(R.id.back_button);
        closeButton = rootView.findViewById(R.id.close_button);
        progressBar = rootView.findViewById(R.id.progress_bar);
        webView = rootView.findViewById(R.id.web_view);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static WebSearchBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false still lets the parent supply layout parameters. The
        // root is added by hand afterwards, so a null parent works only when attachToParent is
        // false.
        View root = inflater.inflate(R.layout.web_search, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new WebSearchBinding((LinearLayout) root);
    }
}
