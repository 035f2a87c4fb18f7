/*
 * Adds only an empty init_ step before the parent's onCreate; no view binding or thread routing
 * takes place.
 */
package com.galteren.activity;

import android.os.Bundle;

/**
 * QuizResultActivity names no layout and binds nothing; it builds its own content view in
 * onCreate.
 */
public final class QuizResultActivity_
    extends QuizResultActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void init_(Bundle savedInstanceState) {
    }

}
