/*
 * Checked exception that carries an IabResult. The constructors taking a code and message build
 * the result, and every constructor ends in the last one, which uses the result's message as the
 * exception message.
 */
package com.norlanex.link.purchase.util;

public class IabException extends Exception
{
    IabResult result;

    public IabException(int response, String message)
    {
        this(new IabResult(response, message));
    }

    public IabException(int response, String message, Exception cause)
    {
        this(new IabResult(response, message), cause);
    }

    public IabException(IabResult r)
    {
        this(r, null);
    }

    public IabException(IabResult r, Exception cause)
    {
        super(r.getMessage(), cause);
        result = r;
    }

    public IabResult getResult()
    {
        return result;
    }
}
