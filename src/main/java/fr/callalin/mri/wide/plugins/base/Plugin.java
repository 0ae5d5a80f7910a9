package fr.callalin.mri.wide.plugins.base;

import fr.callalin.mri.service.wide.plugins.JobDescription;

import java.io.Serializable;
import java.util.Arrays;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A plugin of the file browser: the job class it runs, its name, the entries of the toolbar menu
 * and of the context menu that start it, and the address of its help. A menu command is a path
 * such as "Analysis/Measure/Count cells": the toolbar drop-down, the menu group, then the command.
 */
@Entity
@Table(name = "plugin")
public class Plugin implements Serializable {

	private static final long serialVersionUID = -3380524130541012398L;

	/** Separates the levels of a menu command. */
	private static final String MENU_SEPARATOR = "/";

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long id;

	private String name;

	// The class is kept by its name.
	@Column(name = "job_class")
	private String type;

	@Column(name = "menu_command")
	private String menuCommand;

	@Column(name = "context_menu_command")
	private String contextMenuCommand;

	@Column(name = "help_url")
	private String helpURL;

	public Plugin() {
	}

	/**
	 * A plugin running the job class of the given name, which must extend JobDescription.
	 */
	public Plugin(String fullNameOfClass) throws ClassNotFoundException {
		setType(Class.forName(fullNameOfClass).asSubclass(JobDescription.class));
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@XmlTransient
	public Class<? extends JobDescription> getType() {
		try {
			return Class.forName(type).asSubclass(JobDescription.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public void setType(Class<? extends JobDescription> type) {
		this.type = type.getName();
	}

	public String getMenuCommand() {
		return menuCommand;
	}

	public void setMenuCommand(String menuCommand) {
		this.menuCommand = menuCommand;
	}

	public String getContextMenuCommand() {
		return contextMenuCommand;
	}

	public void setContextMenuCommand(String contextMenuCommand) {
		this.contextMenuCommand = contextMenuCommand;
	}

	public String getHelpURL() {
		return helpURL;
	}

	public void setHelpURL(String helpURL) {
		this.helpURL = helpURL;
	}

	/**
	 * The menus above the command: "Analysis/Measure/Count cells" gives {"Analysis", "Measure"}.
	 */
	public String[] getSubmenuList() {
		String[] levels = menuCommand.split(MENU_SEPARATOR);
		return Arrays.copyOf(levels, levels.length - 1);
	}

	/**
	 * The last level of the menu command: "Count cells" for "Analysis/Measure/Count cells".
	 */
	public String getCommand() {
		String[] levels = menuCommand.split(MENU_SEPARATOR);
		return levels[levels.length - 1];
	}
}
