/*
 * Sign-in response: all the profile fields of ResponseUserData plus a user id and a token.
 */
package com.lorrorio.gminy.data.responses;

public class ResponseSignIn extends ResponseUserData {
    public long userId;
    public String token;
}
