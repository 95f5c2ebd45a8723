package crosswalk;

import android.content.Context;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

import org.xwalk.core.XWalkView;

/**
 * The Crosswalk web view for the app's protected content (the Crosswalk twin of
 * c3.e1.w0.AltelinWebView): it loads through XWalkAltelinWebViewClient, which hands the encrypted
 * content files to the page decrypted (NCIS). It needs the content cipher.
 */
public class XWalkAltelinWebView extends XWalkView {

	public XWalkAltelinWebView(Context context) throws NoSuchAlgorithmException, NoSuchPaddingException {
		super(context);
		// the cipher NCIS decrypts the content with
		Cipher.getInstance("AES/CBC/PKCS5Padding");
		setResourceClient(new XWalkAltelinWebViewClient(this, context));
	}
}
