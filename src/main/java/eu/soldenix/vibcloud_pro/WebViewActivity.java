package eu.soldenix.vibcloud_pro;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows one web page in a WebView. The page is picked by EXTRA_PAGE_ID; its address is the item
 * with that index in the web_page_addresses setting.
 */
public class WebViewActivity extends BaseAppCompatActivity {
    public static final String EXTRA_PAGE_ID = WebViewActivity.class.getName() + ".extras.PAGE_ID";

    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Links open inside this screen
        webView.setWebViewClient(new WebViewClient());

        int pageId = getIntent().getIntExtra(EXTRA_PAGE_ID, 0);
        webView.loadUrl(getResources().getStringArray(R.array.web_page_addresses)[pageId]);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
