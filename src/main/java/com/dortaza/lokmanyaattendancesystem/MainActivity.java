/*
 * Hosts HomeFragment as the whole content view and hands it this Intent's extras as its arguments.
 * The fragment is added only on a fresh start; after recreation the fragment manager restores the
 * existing one, so a second copy is not stacked.
 */
package com.dortaza.lokmanyaattendancesystem;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dortaza.lokmanyaattendancesystem.fragments.HomeFragment;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            HomeFragment homeFragment = new HomeFragment();
            homeFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, homeFragment).commit();
        }
    }
}
