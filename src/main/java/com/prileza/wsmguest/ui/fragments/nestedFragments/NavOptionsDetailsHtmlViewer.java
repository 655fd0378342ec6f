/*
 * Shows a web page inside the options pane. A caller passes an HtmlViewerDetails to showDetails,
 * which stores its url. onViewCreated then loads that url into the WebView and installs
 * UrlOpenWebViewClient, which hands followed links to an external activity instead of loading them
 * here.
 */
package com.prileza.wsmguest.ui.fragments.nestedFragments;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.prileza.wsmguest.model.Details;
import com.prileza.wsmguest.ui.fragments.DetailsReceiver;
import com.prileza.wsmguest.v18.R;

public class NavOptionsDetailsHtmlViewer extends BaseDetailsFragment implements DetailsReceiver {

    String url = null;

    @Override
    public final void onRestoreState(Bundle savedInstanceState) {
    }

    @Override
    public final void showDetails(Details details) {
        if (details instanceof HtmlViewerDetails) {
            HtmlViewerDetails viewerDetails = (HtmlViewerDetails) details;
            this.url = viewerDetails.url;
        } else if (url == null) {
            throw new IllegalStateException("set details correctly or set URL by setURL() method");
        }
    }

    /**
     * Carries a url and a title, and getDescription returns the title. The Parcel constructor must
     * read the two strings in the same order that writeToParcel writes them.
     */
    public static class HtmlViewerDetails implements Details {
        String url;
        private String title;
        public static final Parcelable.Creator CREATOR = new HtmlViewerDetailsCreator();

        @Override
        public final String getDescription() {
            return this.title;
        }

        //region Parcelable methods - boilerplate
        @Override
        public int describeContents() {
            return 0;
        }

        public HtmlViewerDetails(Parcel in) {
            this.url = in.readString();
            this.title = in.readString();
        }

        public HtmlViewerDetails(String url, String title) {
            this.url = url;
            this.title = title;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.url);
            dest.writeString(this.title);
        }
        //endregion
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nav_html_viewer_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        WebView wv = (WebView)view.findViewById(R.id.webView1);
        Log.d("Guest", "NavOptionsDetailsHtmlViewer, SHOW url: " + url);
        // url may still be null here if showDetails was not called before the view was created.
        wv.loadUrl(url);
        wv.setWebViewClient(new UrlOpenWebViewClient(this));
    }
}
