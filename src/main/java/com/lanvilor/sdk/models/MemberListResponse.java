/*
 * Holds the members array of a list response; getMembers returns it uncopied.
 */
package com.lanvilor.sdk.models;

public class MemberListResponse {

   MemberInfo[] members;

   public MemberInfo[] getMembers() {
      return members;
   }
}
