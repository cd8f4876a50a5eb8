/*
 * Replaces {@name,arg0,arg1@} placeholders with variables[name], then substitutes {0}, {1} in that
 * value with the arguments. For example, "{@greet, Bob@}" with greet = "Hi {0}" gives "Hi  Bob".
 * Only the name is trimmed, so the argument keeps its leading space. Unknown names leave the
 * placeholder text unchanged.
 */
package com.dratelix.rollo.resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TemplateEngine {
	/**
	 * The lazy group stops at the first "@}", so adjacent placeholders are matched separately.
	 */
	private Pattern pattern = Pattern.compile("\\{\\@(.*?)\\@\\}");

	public String interpret(String input, HashMap<String, String> variables, Boolean escaping) {
		Matcher m = pattern.matcher(input);
        StringBuffer sb = new StringBuffer();

        while (m.find()) {
            String result = m.group(1);
            ArrayList<String> embedded = new ArrayList<String>(Arrays.asList(result.split(",")));
            result = variables.get(embedded.remove(0).trim());
            
            if (result == null) {
            	m.appendReplacement(sb, Matcher.quoteReplacement(m.group(0)));
            	continue;
            }
            
            if(escaping) {
                // Escaping applies to the variable's value before arguments are inserted, so
                // argument text is never escaped.
                result = result.replace("'", "\\'");
                result = result.replace("\n", "\\n");
            }

            int index = 0;
            while (embedded.size() > 0) {
                result = result.replace("{" + index + "}", embedded.remove(0));
                index++;
            }
            
            // quoteReplacement keeps "$" and "\" in values literal instead of being read as group
            // references.
            m.appendReplacement(sb, Matcher.quoteReplacement(result));
        }
        m.appendTail(sb);

        return sb.toString();
	}
}
