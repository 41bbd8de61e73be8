/*
 * Shows the documents of one company by name and opens the tapped one with DocumentOpen. The
 * documents are read from the database once in onCreate and kept in an array. The list adapter is
 * built from their names in the same order, so a row position indexes straight into that array.
 */
package com.lorrorio.gminy.activities.lists;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.adapters.CompanyDocumentsArrayAdapter;
import com.lorrorio.gminy.data.models.Document;
import com.lorrorio.gminy.utils.DocumentOpen;

public class ActivityCompanyFilesList extends ActivityBase {

    public static final String EXTRA_COMPANY_ID = "company_id";

    private long mCompanyId;
    private CompanyDocumentsArrayAdapter mAdapter;
    private Document[] mCompanyDocs;

    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        initToolbar();

        TextView txtTitle = findViewById(R.id.toolbar_TV_title);
        txtTitle.setText(getString(R.string.files));

        mCompanyId = getIntent().getLongExtra(EXTRA_COMPANY_ID, 0);

        // With no documents the screen shows a toast and closes. Finishing inside onCreate skips
        // onResume, so populateListView never sees a null array, and the return skips the list
        // setup.
        mCompanyDocs = mDb.getCompanyDocs(mCompanyId);
        if (mCompanyDocs == null || mCompanyDocs.length == 0) {
            Toast.makeText(this, R.string.data_missing, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        mListView = findViewById(R.id.listView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                goToFile(position);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        populateListView();
    }

    private void populateListView() {
        String[] docNames = new String[mCompanyDocs.length];
        // Example: documents A and B give names ["A", "B"], and tapping row 1 opens B.
        for (int i = 0; i < mCompanyDocs.length; i++) {
            docNames[i] = mCompanyDocs[i].name;
        }

        // A new adapter is built on every resume from the array loaded in onCreate, so resuming
        // does not re-read the database.
        mAdapter = new CompanyDocumentsArrayAdapter(this, R.layout.list_item_company_file, docNames);
        mListView.setAdapter(mAdapter);
    }

    private void goToFile(int position) {
        // Guards against a position past the end of the array.
        if (position < mCompanyDocs.length) {
            Document doc = mCompanyDocs[position];
            DocumentOpen.open(this, doc.type, doc.url);
        }
    }
}
