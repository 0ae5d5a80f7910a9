/*
 * Base type for the session bean, whose getLogin and getJavaSessionKey return null unless a
 * subclass overrides them. getCurrent looks up the bean named sessionManager through the faces
 * expression language, so callers get whichever subclass is registered under that name; it reads
 * FacesContext.getCurrentInstance and so must run while a faces request is being handled.
 */
package fr.callalin.mri.wide.web.managedbean;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.faces.application.Application;
import javax.faces.context.FacesContext;

public abstract class AbstractSessionManager
{
    public String getLogin() { return null; }

    public String getJavaSessionKey() { return null; }

    /**
     * Resolves the "sessionManager" bean of the current faces context.
     */
    public static AbstractSessionManager getCurrent() {
    	FacesContext fContext = FacesContext.getCurrentInstance();
		Application app = fContext.getApplication();
		ExpressionFactory elFactory = app.getExpressionFactory();
		ELContext elContext = fContext.getELContext();
		ValueExpression valueExp = elFactory.createValueExpression(elContext,
		"#{sessionManager}", AbstractSessionManager.class);
		
		// The cast holds only if the bean registered as sessionManager extends this class.
		return (AbstractSessionManager) valueExp.getValue(elContext);
	}
}
