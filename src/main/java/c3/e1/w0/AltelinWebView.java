package c3.e1.w0;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/**
 * The web view for the app's protected content: it loads through AltelinWebViewClient, which
 * hands the encrypted content files to the page decrypted (NCIS). It needs the content cipher.
 */
public class AltelinWebView extends WebView {

    public AltelinWebView(Context context) throws NoSuchAlgorithmException, NoSuchPaddingException {
        this(context, null);
    }

    public AltelinWebView(Context context, AttributeSet attrs) throws NoSuchAlgorithmException, NoSuchPaddingException {
        super(context, attrs);
        Cipher.getInstance(NCIS.CIPHER);
        setWebViewClient(new AltelinWebViewClient(context));
    }
}
