package com.altelin.common.app.assessment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Test papers (.etx XML, the format the parsers read) and the launch FileLauncher sends for one. */
final class Etx {

    static final String BOOK = "book-1";

    private Etx() {
    }

    /** A paper: root attributes (version, exam type, time, ...) and its body. */
    static String paper(String attributes, String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<etx " + attributes + ">" + body + "</etx>";
    }

    /** An option question (MCQ or TOF) with options named A, B, ... and the given answer. */
    static String choice(int uid, String type, String answer, String attributes, String... options) {
        StringBuilder q = new StringBuilder("<question uid=\"" + uid + "\" type=\"" + type + "\" " + attributes + ">"
                + "<stem><![CDATA[<p>Question " + uid + "</p>]]></stem>");
        for (int i = 0; i < options.length; i++) {
            q.append("<option id=\"").append(uid * 10 + i).append("\">").append(options[i]).append("</option>");
        }
        return q.append("<answer>").append(answer).append("</answer></question>").toString();
    }

    static String mcq(int uid, String answer, String attributes) {
        return choice(uid, "MCQ", answer, attributes, "one", "two", "three", "four");
    }

    static File write(String name, String xml) throws IOException {
        Context ctx = RuntimeEnvironment.getApplication();
        File dir = new File(ctx.getFilesDir(), "papers");
        dir.mkdirs();
        File file = new File(dir, name + ".etx");
        FileOutputStream out = new FileOutputStream(file);
        out.write(xml.getBytes("UTF-8"));
        out.close();
        return file;
    }

    /** What FileLauncher starts for an .etx item of the given class that is not a quiz. */
    static Intent launch(File paper, String contentId, String classType) {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(ctx, AssessmentApplicationActivity.class);
        intent.putExtra("PHYSICAL_PATH", paper.getAbsolutePath());
        intent.putExtra("CONTENT_ID", contentId);
        intent.putExtra("BOOK_ID", BOOK);
        intent.putExtra("from_toc", true);
        intent.putExtra("HAS_PASSWORD", false);
        intent.putExtra("content_type", classType);
        intent.setData(Uri.parse(paper.getAbsolutePath()));
        return intent;
    }
}
