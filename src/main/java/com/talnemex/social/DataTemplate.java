/*
 * Fills a text template with named values: the constructor parses the template once into a tree of
 * expressions, and getString renders that tree with whatever values the parameter map holds at
 * that moment. Bracketed parts containing ":SECTION" become nested expressions that disappear
 * entirely when none of their values is set. Tokens of the form $NAME:...$ become lookups into the
 * shared map. Setters and clearParameters only change the map, so they may be called before or
 * after construction and between renders.
 */
package com.talnemex.social;

import android.text.TextUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataTemplate {

	/**
	 * Common shape of every node: toString renders it, and isEmpty tells an enclosing section
	 * whether anything inside it has a value.
	 */
	private interface ITemplateExpression {
		@Override
		public String toString();
		public boolean isEmpty();
	}
	
	private class ExpressionParam implements ITemplateExpression {
		private static final String QUOTES = ":QUOTES";

		private final String mParamName;
		private final boolean mIsQuotes;
		
		public ExpressionParam(String paramName, String expression) {
			this.mParamName = paramName;
			mIsQuotes = expression.contains(QUOTES);
		}

		@Override
		public String toString() {
			// Looks up the value at render time through the outer instance's map. A missing or
			// empty value renders as an empty string, and a token containing ":QUOTES" wraps a set
			// value in single quotes, so News becomes 'News'.
			String temp = mParams.get(mParamName);
			if (TextUtils.isEmpty(temp)) {
				temp = new String();
			} else {
				if (mIsQuotes) {
					temp = "'" + temp + "'";
				}
			}
			return temp;
		}
		
		@Override
		public boolean isEmpty() {
			final String temp = mParams.get(mParamName);
			return TextUtils.isEmpty(temp);
		}
	}
	
	private class ExpressionString implements ITemplateExpression {
		protected final List<ITemplateExpression> mExpressions = new ArrayList<ITemplateExpression>();
		private final MessageFormat mTemplateString;
		private final boolean isEmpty;

		public ExpressionString(String template) {
			// Sections are cut out before variables so that variables inside a bracket belong to
			// the nested expression, not to this one. Each match is swapped for a MessageFormat
			// index {n} equal to its position in mExpressions. Because replace swaps every copy of
			// the matched text, repeated text all points at the first index.
			Matcher matcher = patternSection.matcher(template);
			while (matcher.find()) {
				String selectionArea = matcher.group(0);
				String section = matcher.group(1);
				template = template.replace(selectionArea, "{"
						+ mExpressions.size() + "}");
				mExpressions.add(new ExpressionSectionString(section));
			}
			matcher = patternVariables.matcher(template);
			while (matcher.find()) {
				String expression = matcher.group(0);
				String paramName = matcher.group(1);
				template = template.replace(expression, "{"
						+ mExpressions.size() + "}");
				
				mExpressions.add(new ExpressionParam(paramName, expression));
			}
			// Only an empty template leaves this empty, since every match leaves a placeholder
			// behind.
			isEmpty = TextUtils.isEmpty(template);
			mTemplateString = new MessageFormat(template);
		}

		@Override
		public String toString() {
			// MessageFormat renders each argument through its toString, so nested sections and
			// values are resolved only now. Example: "Watching $CH_NAME:QUOTES$" becomes "Watching
			// {0}", and after setChName("News") it renders "Watching 'News'".
			return mTemplateString.format(mExpressions.toArray());
		}

		
		@Override
		public boolean isEmpty() {
			// Empty unless at least one sub-expression has a value. A part with only literal text
			// and no sub-expressions therefore also counts as empty.
			boolean empty = true;
			
			if (!isEmpty) {
				for(ITemplateExpression expr : mExpressions) {
					if (!expr.isEmpty()) {
						empty = false;
						break;
					}
				}
			}
			return empty;
		}
	}
	
	private class ExpressionSectionString extends ExpressionString {
		public ExpressionSectionString(String template) {
			super(template);
		}
		
		@Override
		public String toString() {
			// Drops the section's literal text too when all its values are missing, so nothing of
			// the bracket is left in the output.
			return super.isEmpty() ? new String() : super.toString();
		}
	}
	

	private static final String PARAMETER_CH_CAST = "CH_CAST";
	private static final String PARAMETER_CH_NAME = "CH_NAME";
	private static final String PARAMETER_TALNEMEX_HASH = "TALNEMEX_HASH";

	private static final Pattern patternVariables = Pattern
			.compile("\\$([^\\$:]*):[^$]*\\$");
	private static final Pattern patternVariablesWoQuates = Pattern
			.compile("\\$([^\\$:]*):[^$]*\\$");
	private static final Pattern patternSection = Pattern
			.compile("\\[([^\\]]*:SECTION[^\\]]*)\\]");

	/**
	 * Shared by every expression node through the inner classes and keyed by the token names found
	 * in the template.
	 */
	protected final Map<String, String> mParams = new HashMap<String, String>();
	private final ITemplateExpression mExpression;

	public DataTemplate(String socialTemplate) {
		mExpression = new ExpressionString(socialTemplate);
	}
	
	public void setChCast(String chCast) {
		mParams.put(PARAMETER_CH_CAST, chCast);
	}
	
	public void setChName(String chName) {
		mParams.put(PARAMETER_CH_NAME, chName);
	}
	
	public void setHash(String hash) {
		mParams.put(PARAMETER_TALNEMEX_HASH, hash);
	}

	protected void setParameter(String paramName, String value) {
		mParams.put(paramName, value);
	}

	public String getString() {
		return mExpression.toString();
	}
	
	public void clearParameters() {
		for(Map.Entry<String, String> pair : mParams.entrySet()) {
			// Sets values to empty strings instead of removing keys; rendering treats both alike.
			pair.setValue(new String());
		}
	}
}
