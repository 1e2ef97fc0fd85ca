/*
 * Start screen of the app. On creation it asks for read and write access to external storage. It
 * then wires two buttons: one opens SelectOptionActivity, the other opens MyWorkActivity with a
 * flag added to the intent.
 */
package com.dm.apps.multi.musiceditor.st;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.dm.apps.multi.musiceditor.st.trimmer.Constants;

public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // savedInstanceState is not checked, so the request is made again each time the activity
        // is created, including after a configuration change re-creates it.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.REQUEST_ID_MULTIPLE_PERMISSIONS);

        findViewById(R.id.bt_tools).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(HomeActivity.this, SelectOptionActivity.class));
            }
        });

        findViewById(R.id.bt_my_work).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, MyWorkActivity.class);
                // Only this button adds the IS_FROM_HOME extra. The tools button starts its screen
                // with no extras.
                intent.putExtra("IS_FROM_HOME", true);
                startActivity(intent);
            }
        });
    }
}
