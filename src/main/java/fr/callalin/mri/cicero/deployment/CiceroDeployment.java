/*
 * Command-line tool that rewrites an XML configuration file and writes the result to a second
 * path. main stores the input path, output path, search value and optional replacement in fields,
 * then picks one of two modes from the input file name. Each mode parses the input with JDOM into
 * the shared doc and racine fields, walks the element tree to edit it in place, and then calls
 * save. The setters must run before either setXConfig method, because the traversals read the
 * search and replacement values.
 */
package fr.callalin.mri.cicero.deployment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class CiceroDeployment {

	/**
	 * Substring looked for in the document; in the sun-ejb-jar mode it is replaced, in the other
	 * mode it also becomes the start of the new attribute value.
	 */
	private String valueToSearch;
	private Document doc;
	private String inputPath;
	private String outputPath;
	/**
	 * Defaults to empty, so with only three arguments the sun-ejb-jar mode deletes each match:
	 * search "X" turns "ejb/ServiceX" into "ejb/Service".
	 */
	private String valueToSet = "";
	// TODO: parametriser
	private static String sunEjbJarPath;
	/**
	 * Root of doc, set by setDBConfig or setSunEjbJarConfig and read by both update methods.
	 */
	private Element racine;

	static {
		sunEjbJarPath = "../image_database_services/build/classes/META-INF/sun-ejb-jar.xml";
	}

	public static void main(String[] args) {
		// appel : FICHIER_ENTREE FICHIER_SORTIE VALEUR_A_CHERCHER [VALEUR_A_METTRE]
		CiceroDeployment app = new CiceroDeployment();

		// The first three arguments are required; without a fourth, the value to set stays empty.
		app.setInputPath(args[0]);
		app.setOutputPath(args[1]);
		app.setValueToSearch(args[2]);
		if (args.length > 3) {
			app.setValueToSet(args[3]);
		}
		// Mode chosen by file name suffix only: "conf/sun-ejb-jar.xml" edits jndi-name text, while
		// any other name such as "domain.xml" edits value attributes.
		if (args[0].endsWith("sun-ejb-jar.xml")) {
			app.setSunEjbJarConfig();
		} else {
			app.setDBConfig();
		}
	}

	private void setValueToSearch(String value) {
		this.valueToSearch = value;
	}

	private String getValueToSearch() {
		return this.valueToSearch;
	}

	public void setDBConfig() {
		SAXBuilder sxb = new SAXBuilder();
		try {
			System.out.println("Configuring: " + this.getInputPath());
			File dbFile = new File(this.getInputPath());

			if (!dbFile.exists()) {
				System.out.println("File : " + this.getInputPath()
						+ " does not exist");
				// Ends the JVM with status -1, so nothing is parsed or written for a missing
				// input.
				System.exit(-1);
			}

			this.doc = sxb.build(dbFile);
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// On initialise un nouvel élément racine avec l'élément racine du
		// document.
		racine = this.doc.getRootElement();
		// Runs only after racine is set from the parsed document; save then writes the edited
		// tree.
		this.updateProperties();

		this.save(this.getOutputPath());
	}

	// replaces the searched value in the <jndi-name> tags found inside
	// <ejb-ref> tags
	private void setSunEjbJarConfig() {
		SAXBuilder sxb = new SAXBuilder();
		try {
			System.out.println("Configuring: " + this.getInputPath());
			doc = sxb.build(new File(this.getInputPath()));
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// On initialise un nouvel élément racine avec l'élément racine du
		// document.
		racine = doc.getRootElement();

		updateSunEjbJar();
		this.save(this.getOutputPath());

	}

	private void updateSunEjbJar() {
		Iterator<Element> iterator = racine.getChildren().iterator();
		this.parseSunEjbJarChildren(iterator);

	}

	/**
	 * Recurses into every element except those named jndi-name; a jndi-name is edited only when
	 * its direct parent is ejb-ref, so one directly under another element is left as is.
	 */
	private void parseSunEjbJarChildren(Iterator<Element> iterator) {
		while (iterator.hasNext()) {
			Element courant = iterator.next();
			List children = courant.getChildren();
			if (!courant.getName().equals("jndi-name")) {
				this.parseSunEjbJarChildren(children.iterator());
			} else {
				// Find jndi-name that are in ejb-ref
				if (courant.getParentElement().getName().equals("ejb-ref")) {
					// String.replace swaps every literal occurrence, not just the first.
					courant.setText(courant.getText().replace(
							this.getValueToSearch(), this.getValueToSet()));
				}
			}
		}
	}

	private void updateProperties() {
		Iterator<Element> iterator = racine.getChildren().iterator();
		parseChildren(iterator);
	}

	/**
	 * Depth-first walk over every element below the root, printing each element's value attribute;
	 * the print shows "null" when it is absent.
	 */
	private void parseChildren(Iterator<Element> iterator) {
		while (iterator.hasNext()) {
			Element courant = iterator.next();
			System.out.println(courant.getAttributeValue("value"));
			if (courant != null) {
				this.setAlternateDocRoot(courant);
			}
			List children = courant.getChildren();
			if (!children.isEmpty()) {
				parseChildren(children.iterator());
			}
		}
	}

	/**
	 * Elements without attributes return at once; otherwise a value containing the search text is
	 * replaced whole. With search "docroot" and value to set "/srv/img", "from=/x docroot" becomes
	 * "docroot dir=/srv/img".
	 */
	private void setAlternateDocRoot(Element courant) {
		// If courant does not contain attributes, return
		if (courant.getAttributes().isEmpty()) {
			return;
		}
		String value = courant.getAttributeValue("value");
		if (value != null && value.contains(this.getValueToSearch())) {
			courant.setAttribute("value", this.getValueToSearch() + " dir="
					+ this.getValueToSet());
		}
	}

	/*
	 * Enregistre le document dans un fichier
	 */
	void save(String name) {
		// On utilise ici un affichage classique avec getPrettyFormat()
		System.out.println(name);
		// Creates the file if absent; a failure here is only printed, and the stream below opens
		// or truncates the file anyway.
		File fichier = new File(name);
		try {
			fichier.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			// Pretty format re-indents the whole document, so whitespace in the output can differ
			// from the input.
			XMLOutputter sortie = new XMLOutputter(Format.getPrettyFormat());
			FileOutputStream fos = new FileOutputStream(name);
			sortie.output(this.doc, fos);
			fos.close();
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
	}

	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}

	public String getOutputPath() {
		return outputPath;
	}

	public void setValueToSet(String value) {
		this.valueToSet = value;
	}

	public String getValueToSet() {
		return valueToSet;
	}

	public void setInputPath(String inputPath) {
		this.inputPath = inputPath;
	}

	public String getInputPath() {
		return inputPath;
	}
}
