package com.ixtevan.muviz.activity;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtevan.muviz.view.RandDataGenerator;

/**
 * Base of the app's screens. Screens with a live preview keep their sample-data feed here.
 */
public class AppActivity extends AppCompatActivity {

    protected RandDataGenerator randData;
}
