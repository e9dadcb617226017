# OpenOCD emulator, sourced by MCUOpenOCDScriptInterpreter before the user's OpenOCD script, once
# $fileId is open for writing and $OPENOCD_SCRIPTS_LOCATION names the reference script folder.
#
# Plain Tcl (set, if, proc, expr, source...) runs as usual. Every other command is an OpenOCD
# command: it is not run but written to $fileId as one line, its variables and brackets already
# substituted, and it answers 0, so that OpenOCD's predicates such as [using_hla] read false.

# The name under the reference script folder, as OpenOCD's own "find" does with its search path.
proc find {filename} {
	global OPENOCD_SCRIPTS_LOCATION
	set path [file join $OPENOCD_SCRIPTS_LOCATION $filename]
	if {[file exists $path]} {
		return $path
	}
	error "Can't find $filename"
}

proc unknown {args} {
	global fileId
	puts $fileId [join $args " "]
	return 0
}
