package com.jallaren.views;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base class of the SDK activities (login, register, pay, notice, user center, refund). It is an
 * AppCompatActivity because subclasses use registerForActivityResult and show appcompat dialogs.
 */
public class JallaRenBaseActivity extends AppCompatActivity {

}
