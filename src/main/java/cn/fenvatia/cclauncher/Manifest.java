package cn.fenvatia.cclauncher;

public final class Manifest {

    public static final class permission {
        /** Allows an application to install a shortcut. */
        public static final String INSTALL_SHORTCUT =
                "cn.fenvatia.cclauncher.permission.INSTALL_SHORTCUT";

        /** Allows an application to uninstall a shortcut. */
        public static final String UNINSTALL_SHORTCUT =
                "cn.fenvatia.cclauncher.permission.UNINSTALL_SHORTCUT";
                
             // read from settings
                public static final String READ_SETTINGS =
                    "cn.fenvatia.cclauncher.permission.READ_SETTINGS";
		
             // write to settings
                public static final String WRITE_SETTINGS =
                    "cn.fenvatia.cclauncher.permission.WRITE_SETTINGS";        
    }
}
