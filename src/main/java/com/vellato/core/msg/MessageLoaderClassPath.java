package com.vellato.core.msg;

import com.vellato.core.res.ResourceLoadException;
import com.vellato.core.res.ResourceLoaderClassPath;

import java.util.Hashtable;

/**
 * <p>MessageLoader reads message from XML file, which may stored in diff dir relative
 * to classpath, using same algorithm in ResourceLoader.</p>
 * <p>Message for a class must contains only text with same content and meaning
 * for different locale.</p>
 * <p>Message may be defined in an XML file, in one or more locale. The XML looks like:</p>
 * <pre>
 * &lt;?xml version="1.0" encoding="UTF-8" ?&gt;
 * &lt;messages&gt;
 *		&lt;msg name="[MESSAGE_ID]"&gt;
 *			&lt;text lsid="[LOCALESETID]"&gt;
 *				[Message text in all locale set]
 *			&lt;/text&gt;
 *      &lt;text...&gt;
 *  ...
 *		&lt;/msg&gt;
 *		&lt;msg...&gt;
 *  ...
 * &lt;/messages&gt;
 * </pre>
 * [MESSAGE_ID]: Message ID, put a () stuff there means that there are parameters in the message.
 * [LOCALESETID]: Locale set id, such as "en_US, zh_CN".
 * [Text in all locale set]: Message text in different locale set, any text block here is not
 * in CDATA block.
 * 
 *
 * <p>Back static method: <code>loadMessageBoundle</code> </p>
 *
 */
public class MessageLoaderClassPath extends ResourceLoaderClassPath
{
//  cache message boundle using the same algorithm as ResourceLoaderFixPath
  Hashtable<Class<?>,Hashtable<String,MessageBoundle>> m_htCacheBoundles = new Hashtable<Class<?>,Hashtable<String,MessageBoundle>>();
  

  /*(non-Javadoc)
   * @see com.vellato.core.res.ResourceLoader#loadConfigObject(java.lang.Class, java.lang.String)
   */
  @Override
  public Object loadConfigObject(Class<?> c, String cfgName) throws ResourceLoadException
  {
    // Delegates with this instance's own cache, so each boundle is built once per class and config
    // name for this class-path loader. The XML is read through this loader's
    // loadXMLDocumentNotStatic. A successful call always returns a MessageBoundle.
    return MessageBoundleFactory.loadMessageBoundle(this, m_htCacheBoundles, c, cfgName);
  }

}
