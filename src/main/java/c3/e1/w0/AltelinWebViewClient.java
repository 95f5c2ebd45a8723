package c3.e1.w0;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.altelin.android.constants.Constants;
import com.altelin.android.content.AltelinCatalog;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/**
 * Serves the app's encrypted content to a web view: a file under the app's data folder or the
 * content card is answered decrypted by NCIS (path relative to the current content folder);
 * everything else loads as usual. The same rules as crosswalk.XWalkAltelinWebViewClient.
 */
public class AltelinWebViewClient extends android.webkit.WebViewClient {

    private final Context mContext;

    public AltelinWebViewClient(Context context) throws NoSuchAlgorithmException, NoSuchPaddingException {
        Cipher.getInstance(NCIS.CIPHER);
        mContext = context;
    }

    /** Reads content through the context of the web view it serves. */
    public AltelinWebViewClient() {
        mContext = null;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        String path = Uri.decode(url);
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        String lower = path.toLowerCase();
        String chip = Constants.getPowerChipLocation();
        boolean onChip = chip != null && lower.startsWith(("file://" + chip).toLowerCase());
        if (!Constants.CHIP_TYPE_OPEN_ENCRYPTED || lower.startsWith("file:///data/data/com.b2c.cengage/mathjax/")
                || !(lower.startsWith("file:///data/data/") || onChip)) {
            return super.shouldInterceptRequest(view, url);
        }
        String contentPath = AltelinCatalog.getinstance().getContentPath();
        try {
            return NCIS.getWebResourceResponse(path.substring("file://".length()).replace(contentPath, ""),
                    mContext != null ? mContext : view.getContext());
        } catch (Exception e) {
            e.printStackTrace();
            return super.shouldInterceptRequest(view, url);
        }
    }
}
