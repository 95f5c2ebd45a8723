/*
 * A dialog for editing a note annotation's title and content. The caller constructs it with a page
 * model and an isNew flag, then must call setAnnotation before the dialog is shown, because
 * onCreate reads the annotation to fill the fields and pick the visible button. Saving writes
 * through save or update depending on isNew, and deleting removes the note. Both then reload the
 * page model so the page reflects the change, and every button dismisses the dialog.
 */
package com.altelin.android.video.annotations;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.altelin.ignitor.video.R;

@SuppressLint("WrongViewCast")
public class NoteDialog extends Dialog {
    private PageModel pageModel;
    private NoteAnnotation annotation;
    /**
     * Chooses between save and update in doSave, and whether onCreate shows the delete or the
     * cancel button.
     */
    private boolean isNew;

    private EditText titleText;
    private EditText contentText;
    private Button cancelButton;
    private Button deleteButton;
    /**
     * Kept in a field so the watcher can unregister itself after the first edit.
     */
    private TextWatcher textWatcher;

    public NoteDialog(Context ctx, PageModel pageModel, boolean isNew) {
        super(ctx);
        // requestWindowFeature must run before any content is set, which holds here because
        // onCreate calls setContentView later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.pageModel = pageModel;
        this.isNew = isNew;
        setLoc(1.0f, 1.0f, 1.0f);
    }

    /** Called when the dialog is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.annotation_note_dialog);
        cancelButton = (Button)findViewById(R.id.annot_note_cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doCancel();
            }
        });
        deleteButton = (Button)findViewById(R.id.annot_note_delete_btn);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doDelete();
            }
        });
        Button saveButton = (Button)findViewById(R.id.annot_note_save_btn);
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doSave();
            }
        });
        titleText = (EditText)findViewById(R.id.annot_note_title);
        if (annotation != null) {
            titleText.setText(annotation.getTitle());
        }
        contentText = (EditText)findViewById(R.id.annot_note_content);
        if (annotation != null) {
            contentText.setText(annotation.getContent());
        }
        // An existing note shows delete; a new note or a missing annotation shows cancel instead.
        if (annotation!=null && !isNew)
            deleteButton.setVisibility(View.VISIBLE);
        else
            cancelButton.setVisibility(View.VISIBLE);
        textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // The first content change swaps the delete button for cancel. The watcher then
                // removes itself, so this runs at most once per dialog creation.
                if(annotation!=null){
                    deleteButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.VISIBLE);
                }
                contentText.removeTextChangedListener(textWatcher);
            }
        };

        contentText.addTextChangedListener(textWatcher);

    }

    public void setLoc(float x, float y, float scaleFactor) {
        // no-op: the dialog keeps its default position and size
    }

    public void setAnnotation(NoteAnnotation annotation) {
        this.annotation = annotation;
    }

    private void doCancel() {
        this.dismiss();
    }

    /**
     * With no annotation set, nothing is stored and the dialog just closes. The updated time is
     * taken in milliseconds from System.currentTimeMillis.
     */
    private void doSave() {
        String title = titleText.getText().toString();
        String content = contentText.getText().toString();
        if (this.annotation != null) {
            annotation.setTitle(title);
            annotation.setContent(content);
            annotation.setUpdated(System.currentTimeMillis());
            if (isNew)
                annotation.save(this.getContext());
            else
                annotation.update(this.getContext());

            // The reload happens after the write, so the page model picks up the saved note.
            pageModel.load(this.getContext());
        }
        this.dismiss();
    }

    public void doDelete(){
        // Deletes the note and reloads the page model so it no longer shows.
        if (annotation != null) {
            annotation.delete(this.getContext());
            pageModel.load(this.getContext());
        }
        this.dismiss();
    }
    
}
