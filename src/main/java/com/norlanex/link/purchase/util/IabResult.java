/*
 * Pairs a billing response code with a readable message; code zero counts as success and any other
 * code as failure.
 */
package com.norlanex.link.purchase.util;

public class IabResult
{
    int responseCode;
    String message;

    public IabResult(int response, String message)
    {
        responseCode = response;
        // A null or blank message is replaced by the helper's description of the code; otherwise
        // that description is appended, as in "Timeout (response: <description>)".
        if (message == null || message.trim().length() == 0)
        {
            this.message = IabHelper.getResponseDesc(response);
        }
        else
        {
            this.message = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
        }
    }

    public String getMessage()
    {
        return message;
    }

    public int getResponse()
    {
        return responseCode;
    }

    public boolean isFailure()
    {
        return !isSuccess();
    }

    public boolean isSuccess()
    {
        return responseCode == 0;
    }

    @Override
    public String toString()
    {
        return "IabResult: " + getMessage();
    }
}
