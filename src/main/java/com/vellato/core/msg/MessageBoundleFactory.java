/*
 * Loads a message boundle for a class and config name from an XML document, and caches it in a
 * caller-supplied two-level table keyed by class and then by config name. Each "msg" element needs
 * a non-empty name. Each of its "text" children needs a non-empty lsid and non-empty text, and
 * every such pair is passed to the boundle's addMessageDef. Any failure is logged and surfaces as
 * ResourceLoadException naming the class, and nothing is cached under that config name.
 */
package com.vellato.core.msg;

import com.vellato.core.common.ClassStack;
import com.vellato.core.common.Log4jIniter;
import com.vellato.core.common.XMLElmEnum;
import com.vellato.core.common.XMLUtil;
import com.vellato.core.res.ResourceLoadException;
import com.vellato.core.res.ResourceLoader;

import java.util.Hashtable;

import org.apache.log4j.Category;
import org.w3c.dom.Element;

public class MessageBoundleFactory
{
//  load message for boundle
  protected static Object loadMessageBoundle(ResourceLoader ld, Hashtable<Class<?>,Hashtable<String,MessageBoundle>> htCacheBoundles,
                                            Class<?> c, String cfgName)
    throws   ResourceLoadException
  {
    {
      Category log = Log4jIniter.getCategory(ClassStack.getExternalCallerClass(), ClassStack.getCurrClass());
      String   strClassName = c.getName();
      Hashtable<String,MessageBoundle> htClassBoundles = null;
      htClassBoundles = htCacheBoundles.get(c);
      if (htClassBoundles != null)
      {
        // A hit returns the cached boundle without reading the XML again.
        if (htClassBoundles.containsKey(cfgName))
        {
          return htClassBoundles.get(cfgName);
        }
      }
      else
      {
        // The first request for a class registers an empty inner table before loading, so the
        // table stays registered even if this load fails.
        htClassBoundles = new Hashtable<String,MessageBoundle>();
        htCacheBoundles.put(c, htClassBoundles);
      }
      try
      {
        String strErrorMessage = "Error loading message \"" + cfgName + "\" for class \"" + strClassName + "\": ";
        Element elmBoundle = ( ld.loadXMLDocumentNotStatic(c, cfgName, null) ).getDocumentElement();
        MessageBoundle boundle = new MessageBoundle();
        {
          XMLElmEnum enumMessage = new XMLElmEnum(elmBoundle, "msg");
          while( enumMessage.hasMoreElements() )
          {
//            message block
            Element elmMessage = (Element)enumMessage.nextElement();
//              message id
            String strCmd = elmMessage.getAttribute("name");
            // DOM returns an empty string for a missing attribute, so the empty check is what
            // rejects an absent name.
            if( strCmd == null || strCmd.equals("") )
            {
              log.error(strErrorMessage+"name attribute of message element not specified.");
              throw new ResourceLoadException(strClassName);
            }
//              text in different locale
            {
              XMLElmEnum enumText = new XMLElmEnum(elmMessage, "text");
              while( enumText.hasMoreElements() )
              {
                Element elmText = (Element)enumText.nextElement();
//                  locale set id
                String strLsId = XMLUtil.getAttribute(elmText, "lsid", "");
                if( strLsId.equals("") )
                {
                  log.error(strErrorMessage+"locale set id not specified in message \""+strCmd+"\".");
                  throw new ResourceLoadException(strClassName);
                }
//                  message text
                String strText = XMLUtil.getElementText(elmText, "");
                if( strText.equals("") )
                {
                  log.error(strErrorMessage+"text is empty in message \""+strCmd+"\".");
                  throw new ResourceLoadException(strClassName);
                }
                // A non-null return is an error text; it is logged with the message name and text,
                // and it ends the whole load.
                String strError = boundle.addMessageDef(strCmd, strLsId, strText);
                if( strError != null )
                {
                  log.error(strErrorMessage+"message/text error for message \""+strCmd+"\" and text \""+strText+"\" : "+strError );
                  throw new ResourceLoadException(strClassName);
                }
              }
            }
          }
        }
        // The boundle is cached only after every message has been added, so a partly filled
        // boundle is never stored.
        htClassBoundles.put(cfgName, boundle);
        return boundle;
      }
      catch(ResourceLoadException e)
      {
        // Rethrown unchanged so errors already logged above are not logged again by the generic
        // handler.
        throw e;
      }
      catch(Exception e)
      {
        // Any other exception raised while reading the document is logged with its cause and
        // converted to ResourceLoadException.
        log.error("Error loading message for class \""+strClassName+"\".", e);
        throw new ResourceLoadException(strClassName);
      }
    }
  }

}
