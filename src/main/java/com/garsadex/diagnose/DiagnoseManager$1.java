/*
 * Empty package-private class with no fields, methods or constructors.
 */
package com.garsadex.diagnose;

 class DiagnoseManager$1 {
}
