package br.tiagohm.markdownview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.vladsch.flexmark.html.HtmlRenderer;
import com.vladsch.flexmark.parser.Parser;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for tiagohm's MarkdownView, which is not served here: a WebView that downloads a
 * Markdown document and shows it rendered as HTML by flexmark (only the part the app calls).
 */
public class MarkdownView extends WebView {
    public MarkdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fetches the text off the main thread, then renders it; a failed download leaves the view
     * empty.
     */
    public void loadMarkdownFromUrl(final String url) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful() || response.body() == null) return;
                final String html = HtmlRenderer.builder().build()
                        .render(Parser.builder().build().parse(response.body().string()));
                main.post(() -> loadDataWithBaseURL(url, html, "text/html", "UTF-8", null));
            } catch (Exception ignored) {
            }
        }).start();
    }
}
