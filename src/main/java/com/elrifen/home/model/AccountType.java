package com.elrifen.home.model;

/**
 * Kind of account name a user signs in with.
 */
public enum AccountType {
    email
}
