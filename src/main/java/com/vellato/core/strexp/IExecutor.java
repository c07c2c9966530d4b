package com.vellato.core.strexp;

/**
 * The interface of a command executor.
 */
public interface IExecutor
{
    /**
     * Check whether the executor matches a command name.
     * @param cmd The command name to be checked.
     * @return The checking result, <code>true</code> means matched.
     */
    public boolean match(String cmd);

    /**
     * Do command syntax check.
     * @param cmd The command name.
     * @param params The parameters in subexpression form.
     * @param startIndex The start index belong to current command.
     * @param endIndex The end index belong to current command.
     * @return The checking result.
     */
    public boolean syntaxCheck(String cmd, String[] params, int startIndex, int endIndex);

    /**
     * Execute the command and return the execution result.
     * @param cmd The command name.
     * @param params The parameters in subexpression form.
     * @param startIndex The start index belong to current command.
     * @param endIndex The end index belong to current command.
     * @return The output value of the command.
     * @throws Exception The exception information.
     */
    public String execute(String cmd, String[] params, int startIndex, int endIndex) throws Exception;
}
