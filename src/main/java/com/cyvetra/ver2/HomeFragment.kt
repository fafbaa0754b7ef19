/*
 * An empty Fragment subclass; every behavior comes from Fragment's defaults.
 */
package com.cyvetra.ver2

import androidx.fragment.app.Fragment

class HomeFragment : Fragment()
