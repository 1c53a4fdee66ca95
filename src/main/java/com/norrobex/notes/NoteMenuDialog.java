/*
 * Menu dialog for one note, where the clicked item's Integer tag picks delete one (0), edit (1) or
 * delete all for the book (2). Each choice is followed by a reload through ReadingNoteAdapter, and
 * deletions also send the broadcast_read_data_chg intent.
 */
package com.norrobex.notes;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.norrobex.db.BookDao;
import com.norrobex.stats.Analytics;
import com.norrobex.protocol.data.NoteInfo;
import com.norrobex.view.dialog.BookMenuDialog;

import java.util.ArrayList;

import jb.activity.mbook.R;

/**
* 笔记菜单对话框
*/
public class NoteMenuDialog extends BookMenuDialog{
private Context context;
	public NoteInfo note;
	private ReadingNoteAdapter listener;
    public NoteMenuDialog(Context context,NoteInfo note,ReadingNoteAdapter listener)
    {
        super(context);
        this.context=context;
        this.note=note;
        this.listener=listener;
        // Without a note the menu lists only two entries, and every tag branch below does nothing
        // but close the dialog.
        if(note!=null)
        {
            menuTitles=new int[]{R.string.menu_delone,R.string.menu_editone,R.string.menu_delall};
            menuIcons=new int[]{R.drawable.mb_menu_delone,R.drawable.mb_menu_editone,R.drawable.mb_menu_delall};
        }else{
            menuTitles=new int[]{R.string.menu_delone,R.string.menu_delall};
            menuIcons=new int[]{R.drawable.mb_menu_delone,R.drawable.mb_menu_delall};
        }
    }
    @Override
    protected View createContentView(){
    	
        View v=super.createContentView();
        // Clicks on the menu container itself also land in onClick and close the dialog.
        menuView.setOnClickListener(this);
        return v;
}

    @Override
    public void onClick(View v){
        if(menuView==v)
        {
            dismiss();
            return;
        }
        // Views without an Integer tag are ignored, and the dialog stays open.
        if(v.getTag()==null||(!(v.getTag() instanceof Integer)))
            return;
        int def=(Integer)v.getTag();
        if(def==0)
        {
            if(note!=null)
            {
            	Analytics.onEvent("note_delete_one");
                NoteManager.deleteNote(note);
                listener.reloadNotes(note.getBookId());
                context.sendBroadcast(new Intent("broadcast_read_data_chg"));
            }
        }else if(def==1)
        {
        	
            if(note!=null)
            {
            	Analytics.onEvent("note_edit_one");
            	
            	NoteEditDialog dlg = new NoteEditDialog(context);
            	// Edit reuses NoteEditDialog with a one-note list and mode 1. The reload happens
            	// only when that dialog is dismissed.
            	dlg.notes = new ArrayList<NoteInfo>();
            	dlg.notes.add(note);
            	dlg.mode = 1;
            	dlg.setCallback(new NoteEditDialog.DismissCallback(){

					@Override
					public void onDismiss() {
						if (listener != null) {
							listener.reloadNotes(note.getBookId());
						}
					}
            		
            	});
            	dlg.show();
            }
        }
        else if(def==2)
        {
            if(note!=null)
            {
            	Analytics.onEvent("note_delete_all");
                // Removes all notes of the book from the database and reloads the list.
                // NoteManager is reset before the broadcast goes out.
                BookDao.getInstance().deleteAllNotes(note.getBookId());
                listener.reloadNotes(note.getBookId());
                NoteManager.reset();
                context.sendBroadcast(new Intent("broadcast_read_data_chg"));
            }
        }

        dismiss();
    }

}
