package compat;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stands for the shrunk build's AppCompatActivity base: hands on to the real androidx one.
 */
public class BaseActivity extends AppCompatActivity {
}
