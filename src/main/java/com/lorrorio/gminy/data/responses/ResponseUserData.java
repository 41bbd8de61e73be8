/*
 * User profile response with personal, address, identity and contact details, all held as plain
 * strings with no parsing or validation here.
 */
package com.lorrorio.gminy.data.responses;

public class ResponseUserData extends ResponseBase {
    public String name;
    public String surname;
    public String email;
    public String sex;
    public String district;
    public String city;
    public String birth;
    public String pesel;
    public String username;
    public String phone;
}
