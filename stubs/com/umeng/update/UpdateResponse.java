// Stand-in for the umeng update SDK's UpdateResponse: a newer version's details; the stand-in never finds one.
package com.umeng.update;

public class UpdateResponse {
}
