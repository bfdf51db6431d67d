/*
 * Stand-in for the Umeng update SDK (com.umeng.update), which no registry serves. Details of an update;
 * the stand-in never has one.
 */
package com.umeng.update;

public class UpdateResponse
{
}
