// A screen of the larger program that this code links to; nothing in this code says what it shows.
package com.mobile.androidapprecharge;

import androidx.appcompat.app.AppCompatActivity;

public class DownlineReport extends AppCompatActivity {}
