package com.seltavio.beautycamera.file;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seltavio.beautycamera.BaseActivity;
import com.seltavio.beautycamera.R;
import com.seltavio.beautycamera.settings.Preferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Folder picker for the photo save path. It starts in the current save folder; ".." goes up, a
 * name goes down, and the select button returns the shown folder in the extra "file".
 */
public class FolderSelector extends BaseActivity {
    private File current;
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView pathView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folder_selector);
        if (viewError) {
            return;
        }
        pathView = (TextView) findViewById(R.id.folder_path);
        ListView listView = (ListView) findViewById(R.id.folder_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = names.get(position);
                showFolder("..".equals(name) ? current.getParentFile() : new File(current, name));
            }
        });
        findViewById(R.id.folder_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("file", current.getAbsolutePath()));
                finish();
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        showFolder(new File(Preferences.getPhotoSavePath(this)));
    }

    private void showFolder(File folder) {
        current = folder;
        names.clear();
        if (folder.getParentFile() != null) {
            names.add("..");
        }
        File[] children = folder.listFiles();
        if (children != null) {
            Arrays.sort(children);
            for (File child : children) {
                if (child.isDirectory() && !child.isHidden()) {
                    names.add(child.getName());
                }
            }
        }
        pathView.setText(folder.getAbsolutePath());
        adapter.notifyDataSetChanged();
    }
}
