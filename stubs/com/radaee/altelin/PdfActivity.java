// Stand-in for Radaee's PdfActivity (com.radaee.altelin), not served here: the PDF screen the inbox
// starts by class name for a message's PDF attachment, with the file's path as the intent's data.
// It shows the file as SimplePdfReaderActivity does.
package com.radaee.altelin;

import com.radaee.edutor.SimplePdfReaderActivity;

public class PdfActivity extends SimplePdfReaderActivity {
}
