/*
 * Exception carrying an integer error code with its message; the no-argument form uses code 0 and
 * an empty message.
 */
package com.garsadex.ssl.l3vpn.service;

public class ServiceException
  extends Exception
{
  private int mError;
  
  public ServiceException(int error, String detailMessage)
  {
    super(detailMessage);
    this.mError = error;
  }
  
  public ServiceException()
  {
    super("");
    this.mError = 0;
  }
  
  public int error()
  {
    return this.mError;
  }
}
