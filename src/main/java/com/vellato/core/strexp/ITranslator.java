package com.vellato.core.strexp;

/**
 * Basic translation interface.
 */
public interface ITranslator
{
    /**
     * Do the translation.
     * @param key The key to be translated.
     * @return The translation result.
     */
    public String translate(String key);
}
