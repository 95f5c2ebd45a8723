// Stand-in for Crosswalk (org.xwalk.core), not served here: marks the methods of an object handed
// to XWalkView.addJavascriptInterface that the page's script may call.
package org.xwalk.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JavascriptInterface {
}
