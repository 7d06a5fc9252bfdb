/*
 * Stand-in for the file picker library's NormalFilePickActivity (com.vincent.filepicker.activity),
 * which no registry here serves. A plain list of the files under external storage whose names end
 * in one of the "Suffix" extra's suffixes (all files without it). Tapping files picks them; once
 * "MaxNumber" (default 1) are picked, it finishes with RESULT_OK and the NormalFile list under
 * "ResultPickFILE". Back cancels.
 */
package com.vincent.filepicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.vincent.filepicker.filter.entity.NormalFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NormalFilePickActivity extends Activity {

    private final List<File> files = new ArrayList<>();
    private final ArrayList<NormalFile> picked = new ArrayList<>();
    private int maxNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxNumber = getIntent().getIntExtra("MaxNumber", 1);
        String[] suffixes = getIntent().getStringArrayExtra("Suffix");
        collect(Environment.getExternalStorageDirectory(), suffixes);

        List<String> names = new ArrayList<>();
        for (File file : files) names.add(file.getName());
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NormalFile file = new NormalFile(files.get(position));
                picked.add(file);
                if (picked.size() >= maxNumber) {
                    Intent result = new Intent();
                    result.putParcelableArrayListExtra("ResultPickFILE", picked);
                    setResult(RESULT_OK, result);
                    finish();
                }
            }
        });
        setContentView(listView);
    }

    private void collect(File dir, String[] suffixes) {
        File[] children = dir.listFiles();
        if (children == null) return;
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, suffixes);
            } else if (matches(child.getName().toLowerCase(), suffixes)) {
                files.add(child);
            }
        }
    }

    private static boolean matches(String name, String[] suffixes) {
        if (suffixes == null) return true;
        for (String suffix : suffixes) {
            if (name.endsWith("." + suffix.toLowerCase())) return true;
        }
        return false;
    }
}
