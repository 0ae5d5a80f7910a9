package fr.callalin.mri.wide.services;

import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

/**
 * The JAX-RS root of the web application: ImageResource answers under /rest/images/... (the
 * viewer page calls it there).
 */
@ApplicationPath("rest")
public class ImageApplication extends Application {
}
