/*
 * Stores message texts keyed by message ID and then locale set ID, and builds localized strings
 * from them. addMessageDef parses a definition command, rewrites named parameters to positions and
 * stores the text under one or several set IDs. Lookups ask LocaleManager for the set IDs of a
 * locale in priority order and take the first stored text, then a * entry, then the default.
 * constructMessageStatic then fills (N) placeholders from an argument array.
 */
package com.vellato.core.msg;

import com.vellato.core.common.ClassStack;
import com.vellato.core.common.StringUtils;
import com.vellato.core.locale.LocaleManager;

import java.io.File;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A message administrator class. Holds messages by message id and locale set.
 */

public class MessageBoundle
{
    /**
     * Message ID to a table of set ID to text. The set ID * serves as a fallback for any locale.
     */
    Hashtable<String, Hashtable<String, String>> m_htMsgs = new Hashtable<String, Hashtable<String, String>>();

    /**
     * Cuts the string at the first unescaped # and decodes backslash escapes for backslash, n, r,
     * space and #. A backslash before / becomes the platform file separator, and other escapes
     * keep the backslash. For example, a\#b#c gives a#b. A backslash as the final character is
     * kept literally.
     */
    public static String reform(String str)
    {
        char[] cs = str.toCharArray();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < cs.length; i++)
        {
            if(cs[i] == '#')
            {
                break;
            }
            else if(cs[i] == '\\' && i != cs.length - 1)
            {
                i++;
                if(cs[i] == '\\')
                {
                    sb.append('\\');
                }
                else if(cs[i] == 'n')
                {
                    sb.append('\n');
                }
                else if(cs[i] == 'r')
                {
                    sb.append('\r');
                }
                else if(cs[i] == '/')
                {
                    sb.append(File.separator);
                }
                else if(cs[i] == ' ')
                {
                    sb.append(' ');
                }
                else if(cs[i] == '#')
                {
                    sb.append('#');
                }
                else
                {
                    sb.append('\\');
                    sb.append(cs[i]);
                }
            }
            else
            {
                sb.append(cs[i]);
            }
        }
        return sb.toString();
    }

    /**
     * A set ID containing a comma is split on commas and spaces, storing the same text under each,
     * so en, fr stores under en and fr. Without a comma the ID is stored as given, spaces
     * included. Existing text for the same pair is replaced.
     */
    private void addMessage(String msgid, String lsid, String msg)
    {
        Hashtable<String, String> msgs = m_htMsgs.get(msgid);
        if(msgs == null)
        {
            msgs = new Hashtable<String, String>();
            m_htMsgs.put(msgid, msgs);
        }
        if(lsid.indexOf(",") > -1)
        {
            StringTokenizer st = new StringTokenizer(lsid, " ,");
            while(st.hasMoreTokens())
            {
                msgs.put(st.nextToken(), msg);
            }
            return;
        }
        msgs.put(lsid, msg);
    }

    /**
     * Returns null on success or an error message. reform decodes the command first. A plain ID is
     * stored directly, while name(p1, p2) must end with its closing bracket and list at least one
     * parameter.
     */
    public String addMessageDef(String msgCmd, String lsid, String message)
    {
        msgCmd = reform(msgCmd);

        // Only the first bracket of each kind is checked.
        int iParamStart = msgCmd.indexOf('(');
        int iParamEnd = msgCmd.indexOf(')');

        if(iParamStart == -1 && iParamEnd == -1)
        {
            addMessage(msgCmd, lsid, message);
            return null;
        }
        else if(iParamEnd < iParamStart)
        {
            // Also reached when only the closing bracket is absent, since -1 is below any opening
            // index.
            return "no ending bracket in command.";
        }
        else if(iParamStart == -1)
        {
            return "no opening bracket in command.";
        }
        else if(iParamEnd != (msgCmd.length() - 1))
        {
            return "ending bracket is not at the end of command.";
        }

        String messageID = msgCmd.substring(0, iParamStart).trim();
        String strParams = msgCmd.substring(iParamStart + 1, iParamEnd).trim();

        if(strParams.equals(""))
        {
            return "no parameter in bracket.";
        }

        // test parameters
        if(strParams.charAt(0) != ',' && strParams.charAt(strParams.length() - 1) != ',')
        {
            // Each parameter name becomes its position, counted even when the message omits it.
            // For greet(name, place) with Hi (name) at (place), the stored text is Hi (0) at (1).
            StringTokenizer st = new StringTokenizer(strParams, " ,");
            int iCount = 0;
            while(st.hasMoreTokens())
            {
                String strParam = st.nextToken();

                // replace parameter
                if(message.indexOf("(" + strParam + ")") != -1)
                {
                    message = StringUtils.replaceString(message, "(" + strParam + ")", "(" + iCount + ")");
                }
                iCount++;
            }

            addMessage(messageID, lsid, message);
            return null;
        }
        else
        {
            // Reached when the parameter list starts or ends with a comma.
            return "parameter format error.";
        }

    }

    /**
     * Returns the text for the first set ID, in LocaleManager's priority order, that has one, then
     * the * entry, then def. def is also returned if the manager lookup throws.
     */
    private String getMessageForLocale(Class<?> c, String locale, String msgid, String def)
    {
        Hashtable<String, String> msgs = m_htMsgs.get(msgid);
        if(msgs == null)
        {
            return def;
        }
        try
        {
            Vector<String> lss = LocaleManager.getManager(c).getLSIDNotStatic(locale);
            for (String lsid : lss)
            {
                String str = msgs.get(lsid);
                if(str != null)
                {
                    return str;
                }
            }
            String str = msgs.get("*");
            if(str != null)
            {
                return str;
            }
            return def;
        }
        catch(Exception e)
        {
            return def;
        }
    }

    /**
     * The public overloads pass the class reported by ClassStack.getCallerClass, so the locale
     * configuration is looked up for that class.
     */
    public String getMessageForLocale(String locale, String msgid, String def)
    {
        return getMessageForLocale(ClassStack.getCallerClass(), locale, msgid, def);
    }

    /**
     * Throws MessageNotFoundException instead of returning null when no text resolves.
     */
    public String getMessageForLocale(String locale, String messageID) throws MessageNotFoundException
    {
        String strMessage = getMessageForLocale(ClassStack.getCallerClass(), locale, messageID, null);
        if(strMessage == null)
        {
            throw new MessageNotFoundException(locale, messageID);
        }
        return strMessage;
    }

    /**
     * A null locale lets LocaleManager fall back to the thread locale.
     */
    public String getMessage(String messageID, String defaultMessage)
    {
        return getMessageForLocale(ClassStack.getCallerClass(), null, messageID, defaultMessage);
    }

    public String getMessage(String messageID) throws MessageNotFoundException
    {
        String strMessage = getMessageForLocale(ClassStack.getCallerClass(), null, messageID, null);
        if(strMessage == null)
        {
            throw new MessageNotFoundException(null, messageID);
        }
        return strMessage;
    }

    /**
     * Replaces (N) with inPlaceString[N], and an N beyond the array yields nothing. (( gives a
     * literal (, and () stays as written. A ( followed by other characters is copied back with any
     * digits read so far. For example, Hello (0), ((x) with Bob gives Hello Bob, (x). A digit run
     * beyond int range makes Integer.parseInt throw, and strMessage must be non-null.
     */
    public static String constructMessageStatic(String strMessage, String[] inPlaceString)
    {
        if(inPlaceString == null)
        {
            inPlaceString = new String[0];
        }

        char[] arrMessage = strMessage.toCharArray();
        StringBuffer sb = new StringBuffer();

        StringBuffer sbNum = null;
        int len = arrMessage.length;
        int iMode = 0; // 0-normal mode;1-number parameter

        for (int i = 0; i < len; i++)
        {
            if(iMode == 0)
            {
                // normal mode
                if(arrMessage[i] == '(')
                {
                    // A ( as the last character is copied as is.
                    if(i + 1 < len)
                    {
                        if(arrMessage[i + 1] == '(')
                        {
                            // escape
                            sb.append(arrMessage[++i]);
                        }
                        else
                        {
                            // parameter
                            iMode = 1;
                            sbNum = new StringBuffer();
                        }
                    }
                    else
                    {
                        sb.append(arrMessage[i]);
                    }
                }
                else
                {
                    sb.append(arrMessage[i]);
                }
            }
            else
            {
                // parameter mode
                if(Character.isDigit(arrMessage[i]))
                {
                    sbNum.append(arrMessage[i]);
                }
                else if(arrMessage[i] == ')')
                {
                    // end of parameter mode,number parameter
                    int num;
                    if(sbNum.length() == 0)
                    {
                        // no digit,ignore
                        num = -1;
                    }
                    else
                    {
                        num = Integer.parseInt(sbNum.toString());
                    }
                    if(num < 0)
                    {
                        // error,ignore
                        sb.append("()");
                    }
                    else
                    {
                        if(num < inPlaceString.length)
                        {
                            sb.append(inPlaceString[num]);
                        }
                    }
                    iMode = 0;
                }
                else
                {
                    // end of parameter mode,no number parameter
                    sb.append("(");
                    sb.append(sbNum);
                    sb.append(arrMessage[i]);
                    iMode = 0;
                }
            }
        }
        // Restores a placeholder left open at the end, so a trailing (12 stays (12.
        if(iMode != 0)
        {
            // end of parameter mode,no number parameter
            sb.append("(");
            sb.append(sbNum);
        }
        return sb.toString();
    }

    /**
     * defaultMessage becomes the template when no text is found, so it must be non-null in that
     * case.
     */
    public String constructMessageForLocale(String locale, String messageID, String defaultMessage, String[] inPlaceString)
    {
        return constructMessageStatic(getMessageForLocale(ClassStack.getCallerClass(), locale, messageID, defaultMessage), inPlaceString);
    }

    public String constructMessageForLocale(String locale, String messageID, String[] inPlaceString) throws MessageNotFoundException
    {
        String str = getMessageForLocale(ClassStack.getCallerClass(), locale, messageID, null);
        if(str == null)
        {
            throw new MessageNotFoundException(locale, messageID);
        }
        return constructMessageStatic(str, inPlaceString);
    }

    /**
     * Yields an empty string rather than throwing when the message is missing.
     */
    private String constructMessage(Class<?> c, String messageID, String[] inPlaceString)
    {
        String str = getMessageForLocale(c, null, messageID, null);
        if(str == null)
        {
            return "";
        }
        return constructMessageStatic(str, inPlaceString);
    }

    public String constructMessage(String messageID, String... inPlaceString)
    {
        return constructMessage(ClassStack.getCallerClass(), messageID, inPlaceString);
    }
}
