/*
 * Pairs a page element with the view built for it, so list code can go from an element back to its
 * rendered view.
 */
package com.selveno.bdarticles.entity;

import android.view.View;

import com.selveno.bdbase.entity.Element;

/**
 * An element of an article list with the view it was rendered into (null until rendered).
 */
public class ElementWithView extends Element {
    /**
     * Transient, so Java serialization and Gson skip it and a view never ends up in stored or sent
     * data.
     */
    private transient View view;

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
