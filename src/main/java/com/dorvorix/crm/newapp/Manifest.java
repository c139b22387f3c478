/*
 * Holds the app's custom permission names as string constants in a nested permission class.
 */
package com.dorvorix.crm.newapp;

public final class Manifest {

    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.dorvorix.crm.newapp.permission.MIPUSH_RECEIVE";
        public static final String RECEIVE_MSG = "com.dorvorix.crm.newapp.permission.RECEIVE_MSG";
    }
}
