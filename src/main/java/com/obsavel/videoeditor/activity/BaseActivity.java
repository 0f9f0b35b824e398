package com.obsavel.videoeditor.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the older screens; each subclass sets its own content view.
 */
public class BaseActivity extends AppCompatActivity {
}
