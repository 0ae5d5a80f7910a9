// Part of the RichFaces 3.3 stand-in (stubs/richfaces): the small script that the tree, the table and
// drag and drop write once per page (a click or a drop submits the form with one or two values), and
// the call of a method named by an attribute's expression.
package org.richfaces.component;

import java.io.IOException;

import javax.el.ELContext;
import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

final class Rich {

	private static final String SCRIPT = "var rich = {\n"
			+ " submit: function(el, name, value, name2, value2) {\n"
			+ "  var form = el.closest('form');\n"
			+ "  [[name, value], [name2, value2]].forEach(function(p) { if (p[0]) {\n"
			+ "   var input = document.createElement('input'); input.type = 'hidden'; input.name = p[0]; input.value = p[1];\n"
			+ "   form.appendChild(input); } });\n"
			+ "  form.submit(); return false; },\n"
			+ " drop: function(event, el, dropId) {\n"
			+ "  event.preventDefault();\n"
			+ "  var drag = event.dataTransfer.getData('text/plain').split(' ');\n"
			+ "  if ((' ' + el.getAttribute('data-accept') + ' ').indexOf(' ' + drag[1] + ' ') < 0) return false;\n"
			+ "  return rich.submit(el, dropId, 'drop', 'rich.drag', drag[0]); }\n"
			+ "};\n";

	private Rich() {
	}

	static void writeScript(FacesContext context) throws IOException {
		if (context.getAttributes().put("rich.script", Boolean.TRUE) != null)
			return;
		ResponseWriter writer = context.getResponseWriter();
		writer.startElement("script", null);
		writer.write(SCRIPT);
		writer.endElement("script");
	}

	/**
	 * Calls the method that the attribute's expression names, with one argument; null without the
	 * attribute.
	 */
	static Object invoke(UIComponent component, String attribute, Class<?> type, Object argument) {
		ValueExpression expression = component.getValueExpression(attribute);
		if (expression == null)
			return null;
		FacesContext context = FacesContext.getCurrentInstance();
		ELContext el = context.getELContext();
		MethodExpression method = context.getApplication().getExpressionFactory()
				.createMethodExpression(el, expression.getExpressionString(), Object.class, new Class<?>[] { type });
		return method.invoke(el, new Object[] { argument });
	}
}
