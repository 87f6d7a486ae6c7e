/*
 * Collects a user id and password and hands them, with this activity as context, to
 * StartActivity.loginFunction, which carries out the sign-in. The id is trimmed but the password
 * is passed as typed, so spaces in it count.
 */
package com.dortaza.lokmanyaattendancesystem;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class NewLogin extends AppCompatActivity {

    EditText userid, password;
    Button login_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login);

        userid = (EditText) findViewById(R.id.userid);
        password = (EditText) findViewById(R.id.password);
        login_btn = (Button) findViewById(R.id.login_btn);

        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivity.loginFunction(NewLogin.this, userid.getText().toString().trim(), password.getText().toString());
            }
        });
    }
}
