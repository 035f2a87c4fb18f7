package com.galteren.data;

import android.content.Context;

/**
 * Class enabling the user of the SDK to implement their own dialog navigation scheme.
 * This can also be injected for testing
 */
public class DialogNavigation {
    /**
     * This holds a class, not an instance. Each getCallback call builds a fresh instance through
     * its no-argument constructor.
     */
    private static Class<?> impl;

    public static DialogCallback getCallback() {
        if (impl == null) {
            return null;
        } else {
            try {
                // Null comes back when no class is set or instantiation fails. A class that does
                // not implement DialogCallback throws ClassCastException here.
                return (DialogCallback) impl.newInstance();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static void setDialogCallbackImplementation(Class<?> clazz) {
        impl = clazz;
    }

    //Statically declared interface
    public interface DialogCallback {
        public DialogNavigationIds getNextAndPreviousDialogIds(Context appContext, int currentDialogId);
    }

    public static class DialogNavigationIds {
        private int next, prev;

        /**
         * The arguments are ordered prev, then next.
         */
        public DialogNavigationIds(int prev, int next) {
            this.next = next;
            this.prev = prev;
        }

        public int getNext() {
            return next;
        }

        public int getPrev() {
            return prev;
        }
    }
}
