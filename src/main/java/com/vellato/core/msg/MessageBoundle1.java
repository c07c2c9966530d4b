package com.vellato.core.msg;

import com.vellato.core.common.StringUtils;
import com.vellato.core.common.ThreadContext;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <p>A message boundle consists of 1 or more messages for different locale of
 * same the content and meaning.</p>
 * <p>Each object of this class keeps messages for one class.</p> 
 */
public class MessageBoundle1
{

//  Locale name stored in thread context
  private final static String TC_KEY_LOCALE = "com.vellato.locale";
//  Default locale (country.desp.var)
  String         m_strDefaultLocale   = "";
//  Whether to check context for locale
  boolean        m_bCheckContext      = false;
//  Hashtable for locales (key = locale(country.desp.var),
//  value = Hashtable(key=messageID, value=message) )
  Hashtable<String,Hashtable<String,String>> m_htLocales          = new Hashtable<String,Hashtable<String,String>>();
//  Message hashtable for the current locale
//  (key=messageID, value=message)
  Hashtable<String,String> m_htMessages = null; 
//  Message hashtable for any locale (messages added for locale "*")
//  (key=messageID, value=message)
  Hashtable<String,String> m_htAsteriskMessages = null;
//  Whether a new message is set or added to the boundle
  boolean        m_bIsNew             = true;
//  Whether the boundle works under compatible mode
  boolean        m_bCompatibleMode  = true;
//  Whether method works under avoid error mode.
//  If true, when locale is not found for all boundles, any boundle is applied.
  boolean        m_bAvoidErrorMode  = true;
//  Hashtable cache for found locales
//  (key=locale name, value=message hashtable)
  Hashtable<String,Hashtable<String,String>> m_htLocaleCache     = new Hashtable<String,Hashtable<String,String>>();
  
  /**
   * Gets whether a new change is set to the message object
   * @return whether a new change is set to the message object
   */
  protected boolean isNew()
  {
    return m_bIsNew;
  }

  
  /**
   * Sets new flag to the message object
   * @param isNew whether a new change is set to this message object
   */
  protected void setNew(boolean isNew)
  {
    m_bIsNew = isNew;
  }

  
  /**
   * Gets whether the message boundle works in compatible mode.
   * @return whether the message boundle works in compatible mode.
   */
  public boolean isInCompatibleMode()
  {
    return m_bCompatibleMode;
  }

  
  /**
   * Sets whether the message boundle works in compatible mode.
   * @param compatible whether the message boundle works in compatible mode.
   */
  public void setCompatibleMode(boolean compatible)
  {
    m_bCompatibleMode = compatible;
    m_htLocaleCache.clear();
    setDefaultLocale(this.m_strDefaultLocale);
  }

  
  /**
   * Gets whether the message boundle works in avoid-error mode.
   * @return whether the message boundle works in avoid-error mode.
   */
  public boolean isInAvoidErrorMode()
  {
    return m_bAvoidErrorMode;
  }

  
  /**
   * Sets whether the message boundle works in avoid-error mode.
   * @param avoidError whether the message boundle works in avoid-error mode.
   */
  public void setAvoidErrorMode(boolean avoidError)
  {
    m_bAvoidErrorMode = avoidError;
    m_htLocaleCache.clear();
    setDefaultLocale(this.m_strDefaultLocale);
  }

  
  /**
   * Get most compatible locale for the locale specified.
   * If the locale itself is in the locale table, it is returned; else any
   * locale in the table starting with the same two-letter language is returned.
   * For example, if current locale table has "en.US.ANY" and "de.DE", for
   * parameter "en.US.WIN" or "en", "en.US.ANY" will be returned.
   * @param  forLocale Locale name
   * @return Found compatible locale name, return "" if not found
   */
  public String getCompatibleLocale(String forLocale)
  {
    // A null name throws NullPointerException here. A name shorter than two characters has no
    // language prefix to match, and substring(0, 2) below would throw on it, so it resolves to "".
    if (forLocale.length() < 2)
    {
      return "";
    }
    // An exact key always wins over a prefix match.
    if (this.m_htLocales.get(forLocale) != null)
    {
      return forLocale;
    }
    // The prefix is the first two characters only. For example, "en.US.WIN" gives "en", which
    // matches both "en.US.ANY" and a bare "en" key.
    String strLang = forLocale.substring(0, 2); 
    String strLocale = "";
    // Hashtable key order is unspecified. When several locales share the prefix, say "en.US" and
    // "en.GB", which one is returned is not fixed.
    Enumeration<String> e = m_htLocales.keys();
    while(e.hasMoreElements())
    {
      strLocale = e.nextElement();
      if (strLocale.startsWith(strLang))
      {
        return strLocale;
      }
    }
    return "";
  }

  
  /**
   * Gets the message hashtable for the locale specified,
   * (key=message ID, value=message)
   * @param locale Locale name
   * @return The message hashtable for the locale specified, null if not found
   */
  public Hashtable<String,String> getMessagesForLocale(String locale)
  {
    // Resolves a locale name in this order: the cache, an exact key, the two-letter language key,
    // a prefix match when compatible mode is on, then any stored locale when avoid-error mode is
    // on and one exists. Otherwise it returns null. The cache is keyed by the requested name and
    // holds the same table objects as m_htLocales, so messages merged into an existing locale are
    // seen through it.
    Hashtable<String,String> htMessages = m_htLocaleCache.get(locale);
    if (htMessages != null)
    {
      return htMessages;
    }
    try
    {
      htMessages = m_htLocales.get(locale);
      if (htMessages != null)
      {
        return htMessages;
      }
      if (locale.length() >= 2)
      {
        // Falls back to a bare language key, so "de.DE.X" finds a table stored as "de".
        htMessages = m_htLocales.get(locale.substring(0,2));
      }
      if (htMessages != null)
      {
        return htMessages;
      }
      if (m_bCompatibleMode)
      {
        // getCompatibleLocale repeats the exact lookup that already missed, so only its prefix
        // search matters here.
        String str = getCompatibleLocale(locale);
        if (!str.equals(""))
          return m_htLocales.get(str);
      }
      if( m_bAvoidErrorMode && m_htLocales.size()>0 )
      {
        // values() order is unspecified, so which locale serves as the fallback is arbitrary when
        // there are several.
        return m_htLocales.values().iterator().next();
      }
      return null;
    }
    finally
    {
    	// Only tables assigned to htMessages are cached, which means exact and language-key hits.
    	// Prefix and any-locale results are returned directly and looked up again on each call. A
    	// null result is never cached, so a later add can satisfy the same name.
    	if (htMessages != null)
    	{
    	  m_htLocaleCache.put(locale, htMessages);
    	}
    }

  }

  
  /**
   * Gets the default locale specified,format is language.country.variation
   * @return The default locale specified,format is language.country.variation
   */
  public String getDefaultLocale()
  {
    return m_strDefaultLocale;
  }
  

  /**
   * Sets the default locale specified, format is language.country.variation
   * @param locale The default locale specified, format is
   *               language.country.variation
   */
  public void setDefaultLocale(String locale)
  {
    m_strDefaultLocale = locale;
    // getMessage reads m_htMessages without resolving again, so this field must be refreshed
    // whenever the set of locales changes.
    m_htMessages = getMessagesForLocale(locale);
  }
  

  /**
   * <p>Adds messages for one locale, the messages of the current default locale
   * are refreshed afterwards, and new message will not be checked.
   * Messages added for locale "*" apply to any locale.</p>
   *
   * @param locale The locale code
   * @param htNewMessages The message hashtable, key=messageID, value=messagetext
   */
  public void addMessages(String locale, Hashtable<String,String> htNewMessages)
  {
    // Messages for "*" are kept out of m_htLocales. They never take part in locale resolution and
    // serve only as the last fallback before the default text.
    if (locale.equals("*"))
    {
      if (m_htAsteriskMessages == null)
      {
        // The first table passed for "*" is kept by reference, so later "*" additions are merged
        // into the caller's own table.
        m_htAsteriskMessages = htNewMessages;
      }
      else
      {
        m_htAsteriskMessages.putAll(htNewMessages);
      }
      // Returning here skips the default-locale refresh, which "*" messages cannot affect.
      return;
    }
    Hashtable<String,String> htMessages = m_htLocales.get(locale);
    if (htMessages == null)
    {
      // A new key can change what a name resolves to, so cached resolutions are dropped first. For
      // example, adding "en" makes "en.AU" resolve to it rather than to a prefix match. Merging
      // into an existing table needs no clear, since the cache holds the same object.
      m_htLocaleCache.clear();
      // The caller's table is stored as is, not copied, so later merges for this locale write into
      // it.
      m_htLocales.put(locale, htNewMessages);
    }
    else
    {
      htMessages.putAll(htNewMessages);
    }
    // Re-resolves the default locale so m_htMessages picks up a locale added after
    // setDefaultLocale.
    setDefaultLocale(this.m_strDefaultLocale);
  }
  

  /**
   * Adds messages for one or more locales, the messages of the current default
   * locale are refreshed afterwards, and new message will not be checked.
   * 
   * @param vecLocales The locales code vector
   * @param htNewMessages The message hashtable, key=messageID, value=messagetext
   */
  public void addMessages(Vector<String> vecLocales, Hashtable<String,String> htNewMessages)
  {
    // Every locale that is new here stores this same table object, so a later merge into one of
    // them shows in all of them.
    int len = vecLocales.size();
    for( int i=0; i<len; i++ )
    {
      addMessages(vecLocales.elementAt(i), htNewMessages);
    }
  }
  

  /**
   * Adds 1 messages for 1 locale, the messages of the current default locale
   * are refreshed afterwards, and new message will not be checked.
   *
   * @param locale The locale code
   * @param messageID The message ID
   * @param message The message text
   */
  public void addMessage(String locale, String messageID, String message)
  {
    // A fresh one-entry table per call keeps locales added through this method from sharing a
    // table.
    Hashtable<String,String> htMessage = new Hashtable<String,String>();
    htMessage.put(messageID, message);
    addMessages(locale, htMessage);
  }
  

  /**
   * Adds 1 messages for one or more locales, the messages of the current
   * default locale are refreshed afterwards, and new message will not be checked.
   *
   * @param vecLocales  The locales code vector
   * @param messageID     The message ID
   * @param message     The message text
   */
  public void addMessage(Vector<String> vecLocales, String messageID, String message)
  {
    int len = vecLocales.size();
    for( int i=0; i<len; i++ )
    {
      addMessage(vecLocales.elementAt(i), messageID, message);
    }
  }
 

  /**
   * <p>Checks message command to find whether it has parameters specification
   * for the message text, if so, parses it, and put all parameters and
   * message text to this boundle.</p>
   * <p>The format for strMessageCmd is: <ID>([<ParamName>[,<ParamName>]+)</p>
   * <p>For example:
   * "CashierNotFound(Name,ID)"</p>
   * <p>The parameter name will be replaced with its idx in message text.</p>
   * 
   * @param vecLocales The locales code vector
   * @param strMessageCmd The message command
   * @param strMessage The message text
   * @param cfgName configuration file name
   * @return null if successfully parsed, error text if failed
   */
  public String addMessageDef(Vector<String> vecLocales, String strMessageCmd, String strMessage, String cfgName)
  {
    // Only the command is reformed, not the message text. Escapes are resolved and an unescaped
    // '#' cuts off the rest of the command.
    strMessageCmd = MessageBoundle1.reform(strMessageCmd);
    int iParamStart = strMessageCmd.indexOf('(');
    int iParamEnd   = strMessageCmd.indexOf(')');
    // With no brackets, the whole reformed command is the ID and the text is stored unchanged.
    if( iParamStart == -1 && iParamEnd == -1 )
    {
      addMessage( vecLocales, strMessageCmd, strMessage );
      return null;
    }
    // Catches a '(' with no ')' (index -1) and a ')' that comes before the '('.
    if( iParamEnd < iParamStart )
    {
      return "no ending bracket in command.";
    }
    // A ')' with no '(' passes the check above.
    if( iParamStart == -1 )
    {
      return "no opening bracket in command.";
    }
    // The first ')' must be the last character, so "ID(a)(b)" and "ID(a) " with a trailing space
    // are both rejected.
    if( iParamEnd != strMessageCmd.length()-1 )
    {
      return "ending bracket is not at the end of command.";
    }
    String messageID = strMessageCmd.substring(0, iParamStart).trim();
    String strParams = strMessageCmd.substring(iParamStart+1, iParamEnd).trim();
    if( strParams.equals("") )
    {
      return "no parameter in bracket.";
    }
    // Leading or trailing commas are rejected. An empty entry inside, as in "a,,b", is not,
    // because the tokenizer skips empty tokens.
    if( strParams.charAt(0) == ',' || strParams.charAt(strParams.length()-1) == ',' )
    {
      return "parameter format error.";
    }
//  Replace parameter name with index
    StringTokenizer st = new StringTokenizer( strParams, " ," );
    String strParam;
    int iCount = 0;
    while( st.hasMoreTokens() )
    {
      strParam = st.nextToken();
      // Only a name written inside brackets is replaced; a bare Name in the text stays as it is.
      if( strMessage.indexOf( "("+strParam+")" ) != -1 )
      {
        strMessage = StringUtils.replaceString( strMessage, "("+strParam+")", "("+iCount+")" );
      }
      iCount++;
    }
    addMessage(vecLocales, messageID, strMessage);
    return null;
  }
  

  /**
   * Reforms text included from config file, remove escape characters
   * in the text and the trailing comment starting with an unescaped '#'.
   * Escape includes: "\\": \, "\n": ASCII 10, "\r": ASCII 13, "\ ": ' ', "\#": '#'
   *    "\/": File.separator
   *
   * @param str String to be reformed
   * @return reformed String
   */
  public static String reform(String str)
  {
    // An unescaped '#' ends the text, so "a\#b # c" becomes "a#b ". "\/" gives the platform's
    // File.separator, "/" or "\".
    char[]        cs = str.toCharArray();
    StringBuffer  sb = new StringBuffer();
    for( int i=0; i < cs.length; i++ )
    {
      if( cs[i] == '#' )
      {
        break;
      }
      // A backslash as the last character has nothing to escape and is kept as is.
      if( cs[i] == '\\' && i != cs.length-1 )
      {
        i++;
        if( cs[i] == '\\' )
          sb.append('\\');
        else if( cs[i] == 'n' )
          sb.append('\n');
        else if( cs[i] == 'r' )
          sb.append('\r');
        else if( cs[i] == '/' )
          sb.append( File.separator );
        else if( cs[i] == ' ' )
          sb.append(' ');
        else if( cs[i] == '#' )
          sb.append('#');
        else
        {
          // Unknown escapes keep both characters, so "\t" stays two characters rather than
          // becoming a tab.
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
   * Gets the message from asterisk message hashtable which is not associated
   * with any specific locale
   *
   * @param messageID The message ID desired
   * @param strDefault The default text returned if the message is not found
   * @return The text found in the hashtable for reserved locale or the default
   */
  public String getAsteriskMessage(String messageID, String strDefault)
  {
    // No "*" messages have been added yet.
    if (m_htAsteriskMessages == null)
    {
      return strDefault;
    }
    String message = m_htAsteriskMessages.get(messageID);
    if (message == null)
      return strDefault;
    return message;
  }
  
  
  /**
   * Gets the message matching the message ID and locale,
   * returns the default value if not found
   *
   * @param locale The locale desired, format: lang.country.variation
   * @param messageID The message ID desired
   * @param strDefault The default text returned if the message is not found
   * @return The text found in the hashtable or the default
   */
  public String getMessageForLocale(String locale, String messageID,
                                   String strDefault)
  {
    // A missing locale table and a missing ID in the found table both fall back to "*" messages,
    // then to strDefault, which may be null.
    Hashtable<String,String> htMessages = getMessagesForLocale(locale);
    if (htMessages == null)
      return getAsteriskMessage(messageID, strDefault);
    String message = htMessages.get(messageID);
    if (message == null)
      return getAsteriskMessage(messageID, strDefault);
    return message;
  }



  /**
   * Gets the message matching the message ID and locale,
   * throw MessageNotFoundException if not found
   *
   * @param locale The locale desired, format: lang.country.variation
   * @param  messageID The message ID desired
   * @return The text found in the hashtable
   * @exception MessageNotFoundException Message not found
   */
  public String getMessageForLocale(String locale, String messageID)
    throws MessageNotFoundException
  {
    // A null default marks "not found". A stored message is never null, because Hashtable does not
    // accept null values.
    String strMessage = getMessageForLocale(locale, messageID, null);
    if (strMessage == null)
    {
      throw new MessageNotFoundException(locale, messageID);
    }
    return strMessage;
  }
  

  /**
   * <p>Gets the message with the messageID specified from the default locale
   * message hashtable, if not found, return the default string</p>
   * <p>Note that if the message boundle is set to take locale from thread
   * context, and some locale is found in the context, message in that locale
   * will be applied. Else message in the default locale is applied.</p>
   *
   * @param messageID The message ID desired
   * @param strDefault The default text returned if the message is not found
   * @return The text found in the hashtable or the default
   */
  public String getMessage(String messageID, String strDefault)
  {
    // When checking is on and the thread locale is non-empty, it replaces the default locale
    // entirely, including that locale's own resolution and fallback.
    if( m_bCheckContext )
    {
      String strThreadLocale = (String)ThreadContext.getAttribute(TC_KEY_LOCALE, true);
      if( strThreadLocale!=null && !strThreadLocale.equals("") )
      {
        return getMessageForLocale(strThreadLocale, messageID, strDefault);
      }
    }
    
    // m_htMessages is null when no default locale was set or when it resolved to no table.
    if (m_htMessages == null)
      return getAsteriskMessage(messageID, strDefault);
    String message = m_htMessages.get(messageID);
    if (message == null)
      return getAsteriskMessage(messageID, strDefault);
    return message;
  }
  

  /**
   * <p>Gets the message with the messageID specified from the default locale
   * message hashtable, throws MessageNotFoundException if not found</p>
   * <p>Note that if the message boundle is set to take locale from thread
   * context, and some locale is found in the context, message in that locale
   * will be applied. Else message in the default locale is applied.</p>
   *
   * @param messageID The message ID desired
   * @return The text found in the hashtable
   * @exception MessageNotFoundException Message not found
   */
  public String getMessage(String messageID)
    throws MessageNotFoundException
  {
    String strMessage = getMessage(messageID, null);
    if (strMessage == null)
    {
      // The exception names the default locale even when the lookup used the thread locale.
      throw new MessageNotFoundException(m_strDefaultLocale, messageID);
    }
    return strMessage;
  }
  

  /**
   * <p>Constructs message by replacing the variables in the message using the 
   * strings specified. The variable is represented by "(number)" in the message.
   * </p>
   * <p>Example: "(0) has some (1)" will be converted to "xxx has some yyy".
   * </p>
   * <p><code>inPlaceString</code> is used to replace the variables, they are
   * refenced by the index of the array.</p>
   * 
   * @param strMessage The text with variables, represented with (0),(1) etc.
   * @param inPlaceString The string array used to replace the variables
   * @return The message text with variables replaced
   */
  public static String constructMessageStatic(String strMessage, String[] inPlaceString)
  {
    // "(n)" with n in range becomes inPlaceString[n], and n out of range is dropped. "()" stays,
    // and "((" gives a literal '('. For example, "(0) costs ((1) x (5)" with {"A","B"} gives "A
    // costs (1) x ". A null array acts as empty, so every numbered variable is dropped. strMessage
    // must not be null.
    if (inPlaceString == null)
    {
      inPlaceString = new String[0];
    }
    char[]        arrMessage = strMessage.toCharArray();
    StringBuffer  sb = new StringBuffer();
    StringBuffer  sbNum = null;
    int len = arrMessage.length;
    final int MODE_READ = 0;
    final int MODE_REPLACE = 1;
    int iMode = MODE_READ;
    for (int i = 0; i < len; i++)
    {
      if (iMode == MODE_READ)
      {
        if (arrMessage[i] == '(')
        {
          // A '(' as the last character is kept literally.
          if (i+1 < len)
          {
            if (arrMessage[i+1] == '(')
            {
              i++;
              sb.append(arrMessage[i]);
            }
            else 
            {
              iMode = MODE_REPLACE;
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
        if (Character.isDigit(arrMessage[i]))
        {
          sbNum.append(arrMessage[i]);
        }
        else
        {
          if (arrMessage[i] == ')')
          {
            int num;
            if (sbNum.length() == 0)
            {
              num = -1;
            }
            else
            {
              // Digits beyond int range make parseInt throw NumberFormatException.
              num = Integer.parseInt(sbNum.toString());
            }
            if (num < 0)
            {
              // No digits before ')' means "()", which is written back unchanged.
              sb.append("()");
            }
            else if ( num < inPlaceString.length)
            {
              // A null entry is appended as "null" by StringBuffer.
              sb.append(inPlaceString[num]);
            }
            iMode = MODE_READ;
          }
          else
          {
            // The text is put back with the character that ended it, so "(1a)" stays "(1a)". A '('
            // in that position does not start a new variable, so "(1(2)" stays as is.
            sb.append("(");
            sb.append(sbNum);
            sb.append(arrMessage[i]);
            iMode = MODE_READ;
          }
        }
        
      }
    }
    // An unterminated "(12" at the end is restored as text.
    if(iMode == MODE_REPLACE)
    {
      sb.append("(");
      sb.append(sbNum);
    }
    return sb.toString();
  }
  

  /**
   * <p>Gets the message matching the message ID and locale from message
   * hastable, then construct the message for variable name specified.</p>
   * <p>replace the variables in the message using the strings specified.
   * The variable is represented by "(number)" in the message.</p>
   * <p>Example: "(0) has some (1)" will be converted to "GOD has some power".
   * </p>
   * <p><code>inPlaceString</code> is used to replace the variables, they are
   * refenced by the index of the array.</p>
   *
   * @param locale The locale desired, format is lang.country.variation,
   *             "en.US.NT" for example
   * @param messageID The message ID desired
   * @param strDefault The default text of there is no message found
   * @param inPlaceString The string array used to replace the variables
   * @return The message text matching the locale, with variables replaced
   */
  public String constructMessageForLocale(String locale, String messageID,
                                          String strDefault,
                                          String[] inPlaceString)
  {
    // When the message is missing and strDefault is null, null reaches constructMessageStatic.
    return constructMessageStatic(getMessageForLocale(locale, messageID, strDefault), inPlaceString);
  }
  
  
  /**
   * Gets the message matching the message ID and locale from message
   * hastable, then construct the message for variable name specified.
   * replace the variables in the message using the strings specified.
   * The variable is represented by "(number)" in the message.
   * Example: "(0) has some (1)" will be converted to "GOD has some power".
   * In place string is used to replace the variables, the are refenced by the
   * index of the array.
   *
   * @param locale The locale desired, format is lang.country.variation,
   *             "en.US.NT" for example
   * @param messageID The message ID desired
   * @param inPlaceString The string array used to replace the variables
   * @return The message text matching the locale, with variables replaced
   * @exception MessageNotFoundException Message not found
   */
  public String constructMessageForLocale(String locale, String messageID,
                                          String[] inPlaceString)
    throws MessageNotFoundException
  {
    // A missing message throws before any substitution is done.
    return constructMessageStatic(getMessageForLocale(locale, messageID), inPlaceString);
  }
  
  
  /**
   * Gets the message matching the message ID and locale from message
   * hastable, then construct the message for variable name specified.
   * replace the variables in the message using the strings specified.
   * The variable is represented by "(number)" in the message.
   * Example: "(0) has some (1)" will be converted to "GOD has some power".
   * In place string is used to replace the variables, the are refenced by the
   * index of the array.
   *
   * @param messageID The message ID desired
   * @param inPlaceString The string array used to replace the variables
   * @return The message text matching the locale, with variables replaced,
   *         "" if the message is not found
   */
  public String constructMessage(String messageID, String[] inPlaceString)
  {
    try
    {
      // A missing message gives "" instead of an exception.
      return constructMessageStatic(getMessage(messageID), inPlaceString);
    }
    catch (MessageNotFoundException e)
    {
      return "";
    }
  }


  /**
   * Gets the message matching the message ID and locale from message
   * hastable, then construct the message for the variable specified.
   * replace the variables in the message using the strings specified.
   * The variable is represented by "(number)" in the message.
   * For example, if the message is "(0) has some (1)" will be converted to
   * "GOD has some power".
   * In this method, Strings to replace the variables are specified in method
   * parameter, not array.
   *
   * @param messageID The message ID desired
   * @param value0 The replace string, it represents "(0)" in the message text
   * @return The message text matching the locale, with variables replaced
   */
  public String constructMessage(String messageID, String value0)
  {
    // These fixed-arity overloads map each value to the index of its position. A null value prints
    // as "null".
    return constructMessage(messageID, new String[]{value0});
  }


  /**
   * Gets the message matching the message ID and locale from message
   * hastable, then construct the message for the variable specified.
   * replace the variables in the message using the strings specified.
   * The variable is represented by "(number)" in the message.
   * For example, if the message is "(0) has some (1)" will be converted to
   * "GOD has some power".
   * In this method, Strings to replace the variables are specified in method
   * parameter, not array.
   *
   * @param messageID The message ID desired
   * @param value0 The replace string, it represents "(0)" in the message text
   * @param value1 The replace string, it represents "(1)" in the message text
   * @return The message text matching the locale, with variables replaced
   */
  public String constructMessage(String messageID, String value0, String value1)
  {
    return constructMessage(messageID, new String[]{value0, value1});
  }


  /**
   * Gets the message matching the message ID and locale from message
   * hastable, then construct the message for the variable specified.
   * replace the variables in the message using the strings specified.
   * The variable is represented by "(number)" in the message.
   * For example, if the message is "(0) has some (1)" will be converted to
   * "GOD has some power".
   * In this method, Strings to replace the variables are specified in method
   * parameter, not array.
   *
   * @param messageID The message ID desired
   * @param value0 The replace string, it represents "(0)" in the message text
   * @param value1 The replace string, it represents "(1)" in the message text
   * @param value2 The replace string, it represents "(2)" in the message text
   * @return The message text matching the locale, with variables replaced
   */
  public String constructMessage(String messageID, String value0, String value1,
                                 String value2)
  {
    return constructMessage(messageID, new String[]{value0, value1, value2});
  }


  /**
   * Gets the message matching the message ID and locale from message
   * hastable, then construct the message for the variable specified.
   * replace the variables in the message using the strings specified.
   * The variable is represented by "(number)" in the message.
   * For example, if the message is "(0) has some (1)" will be converted to
   * "GOD has some power".
   * In this method, Strings to replace the variables are specified in method
   * parameter, not array.
   *
   * @param messageID The message ID desired
   * @param value0 The replace string, it represents "(0)" in the message text
   * @param value1 The replace string, it represents "(1)" in the message text
   * @param value2 The replace string, it represents "(2)" in the message text
   * @param value3 The replace string, it represents "(3)" in the message text
   * @return The message text matching the locale, with variables replaced
   */
  public String constructMessage(String messageID, String value0, String value1,
                                 String value2, String value3)
  {
    return constructMessage(messageID, new String[]{value0, value1, value2,
                                                   value3});
  }


  /**
   * Gets the message matching the message ID and locale from message
   * hastable, then construct the message for the variable specified.
   * replace the variables in the message using the strings specified.
   * The variable is represented by "(number)" in the message.
   * For example, if the message is "(0) has some (1)" will be converted to
   * "GOD has some power".
   * In this method, Strings to replace the variables are specified in method
   * parameter, not array.
   *
   * @param messageID The message ID desired
   * @param value0 The replace string, it represents "(0)" in the message text
   * @param value1 The replace string, it represents "(1)" in the message text
   * @param value2 The replace string, it represents "(2)" in the message text
   * @param value3 The replace string, it represents "(3)" in the message text
   * @param value4 The replace string, it represents "(4)" in the message text
   * @return The message text matching the locale, with variables replaced
   */
  public String constructMessage(String messageID, String value0, String value1,
                                 String value2, String value3, String value4)
  {
    return constructMessage(messageID, new String[]{value0, value1, value2,
                                                   value3, value4});
  }
  

  /**
   * Gets the message matching the message ID and locale from message
   * hastable, then construct the message for the variable specified.
   * replace the variables in the message using the strings specified.
   * The variable is represented by "(number)" in the message.
   * For example, if the message is "(0) has some (1)" will be converted to
   * "GOD has some power".
   * In this method, Strings to replace the variables are specified in method
   * parameter, not array.
   *
   * @param messageID The message ID desired
   * @param value0 The replace string, it represents "(0)" in the message text
   * @param value1 The replace string, it represents "(1)" in the message text
   * @param value2 The replace string, it represents "(2)" in the message text
   * @param value3 The replace string, it represents "(3)" in the message text
   * @param value4 The replace string, it represents "(4)" in the message text
   * @param value5 The replace string, it represents "(5)" in the message text
   * @return The message text matching the locale, with variables replaced
   */
  public String constructMessage(String messageID, String value0, String value1,
                                 String value2, String value3, String value4,
                                 String value5)
  {
    return constructMessage(messageID, new String[]{value0, value1, value2,
                                                   value3, value4, value5});
  }


  /**
   * Gets the message matching the message ID and locale from message
   * hastable, then construct the message for the variable specified.
   * replace the variables in the message using the strings specified.
   * The variable is represented by "(number)" in the message.
   * For example, if the message is "(0) has some (1)" will be converted to
   * "GOD has some power".
   * In this method, Strings to replace the variables are specified in method
   * parameter, not array.
   *
   * @param messageID The message ID desired
   * @param value0 The replace string, it represents "(0)" in the message text
   * @param value1 The replace string, it represents "(1)" in the message text
   * @param value2 The replace string, it represents "(2)" in the message text
   * @param value3 The replace string, it represents "(3)" in the message text
   * @param value4 The replace string, it represents "(4)" in the message text
   * @param value5 The replace string, it represents "(5)" in the message text
   * @param value6 The replace string, it represents "(6)" in the message text
   * @return The message text matching the locale, with variables replaced
   */
  public String constructMessage(String messageID, String value0, String value1,
                                 String value2, String value3, String value4,
                                 String value5, String value6)
  {
    return constructMessage(messageID, new String[]{value0, value1, value2,
                                                   value3, value4, value5, value6});
  }
  

  /**
   * Gets the message matching the message ID and locale from message
   * hastable, then construct the message for the variable specified.
   * replace the variables in the message using the strings specified.
   * The variable is represented by "(number)" in the message.
   * For example, if the message is "(0) has some (1)" will be converted to
   * "GOD has some power".
   * In this method, Strings to replace the variables are specified in method
   * parameter, not array.
   *
   * @param messageID The message ID desired
   * @param value0 The replace string, it represents "(0)" in the message text
   * @param value1 The replace string, it represents "(1)" in the message text
   * @param value2 The replace string, it represents "(2)" in the message text
   * @param value3 The replace string, it represents "(3)" in the message text
   * @param value4 The replace string, it represents "(4)" in the message text
   * @param value5 The replace string, it represents "(5)" in the message text
   * @param value6 The replace string, it represents "(6)" in the message text
   * @param value7 The replace string, it represents "(7)" in the message text
   * @return The message text matching the locale, with variables replaced
   */
  public String constructMessage(String messageID, String value0, String value1,
                                 String value2, String value3, String value4,
                                 String value5, String value6, String value7)
  {
    return constructMessage(messageID, new String[]{value0, value1, value2,
                                                   value3, value4, value5, value6, value7});
  }
  

  /**
   * Gets the message matching the message ID and locale from message
   * hastable, then construct the message for the variable specified.
   * replace the variables in the message using the strings specified.
   * The variable is represented by "(number)" in the message.
   * For example, if the message is "(0) has some (1)" will be converted to
   * "GOD has some power".
   * In this method, Strings to replace the variables are specified in method
   * parameter, not array.
   *
   * @param messageID The message ID desired
   * @param value0 The replace string, it represents "(0)" in the message text
   * @param value1 The replace string, it represents "(1)" in the message text
   * @param value2 The replace string, it represents "(2)" in the message text
   * @param value3 The replace string, it represents "(3)" in the message text
   * @param value4 The replace string, it represents "(4)" in the message text
   * @param value5 The replace string, it represents "(5)" in the message text
   * @param value6 The replace string, it represents "(6)" in the message text
   * @param value7 The replace string, it represents "(7)" in the message text
   * @param value8 The replace string, it represents "(8)" in the message text
   * @return The message text matching the locale, with variables replaced
   */
  public String constructMessage(String messageID, String value0, String value1,
                                 String value2, String value3, String value4,
                                 String value5, String value6, String value7,
                                 String value8)
  {
    return constructMessage(messageID, new String[]{value0, value1, value2,
                                                   value3, value4, value5, value6, value7, value8});
  }
  

  /**
   * Gets the message matching the message ID and locale from message
   * hastable, then construct the message for the variable specified.
   * replace the variables in the message using the strings specified.
   * The variable is represented by "(number)" in the message.
   * For example, if the message is "(0) has some (1)" will be converted to
   * "GOD has some power".
   * In this method, Strings to replace the variables are specified in method
   * parameter, not array.
   *
   * @param messageID The message ID desired
   * @param value0 The replace string, it represents "(0)" in the message text
   * @param value1 The replace string, it represents "(1)" in the message text
   * @param value2 The replace string, it represents "(2)" in the message text
   * @param value3 The replace string, it represents "(3)" in the message text
   * @param value4 The replace string, it represents "(4)" in the message text
   * @param value5 The replace string, it represents "(5)" in the message text
   * @param value6 The replace string, it represents "(6)" in the message text
   * @param value7 The replace string, it represents "(7)" in the message text
   * @param value8 The replace string, it represents "(8)" in the message text
   * @param value9 The replace string, it represents "(9)" in the message text
   * @return The message text matching the locale, with variables replaced
   */
  public String constructMessage(String messageID, String value0, String value1,
                                 String value2, String value3, String value4,
                                 String value5, String value6, String value7,
                                 String value8, String value9)
  {
    return constructMessage(messageID, new String[]{value0, value1, value2,
                                                   value3, value4, value5, value6, value7, value8, value9});
  }
  

  /**
   * Set locale for current thread.
   * @param locale locale
   */
  public static void setThreadLocale(String locale)
  {
    // The key is one static constant, so a locale set here is seen by every boundle that checks
    // context, not just one instance.
    ThreadContext.setAttribute(TC_KEY_LOCALE, locale);
  }
  
  
  /**
   * Remove locale of current thread
   */
  public static void removeThreadLocale()
  {
    ThreadContext.removeAttribute(TC_KEY_LOCALE);
  }
  
}
