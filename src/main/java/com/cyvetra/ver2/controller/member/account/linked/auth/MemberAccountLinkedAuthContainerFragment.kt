/*
 * Hosts the nested navigation graph for the linked-account auth flow and mirrors a shared
 * activity-scoped view model in its own toolbar and loading overlay. initViews wires back handling
 * so that a back press pops the inner nav host until its back stack is empty and then hands off to
 * the activity. It also registers a global layout listener that tracks the keyboard height.
 * observeViewModel collects the loading, toolbar-icon and success flows while the view is started.
 * repository must be assigned in onCreateView before viewModel is first read, because the view
 * model's factory lambda uses it.
 */
package com.cyvetra.ver2.controller.member.account.linked.auth

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.activity.addCallback
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import base.BaseBindingFragment
import app.binding.MemberAuthContainerBinding
import app.util2.AppUtils
import app.repository.AccountLinkedRepositoryImpl
import app.repository.MemberRepository
import app.res2.Id
import viewmodel.LegacyProjectLoader
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class MemberAccountLinkedAuthContainerFragment :
    BaseBindingFragment<MemberAuthContainerBinding>() {
    lateinit var viewTreeObserver: ViewTreeObserver
    lateinit var repository: MemberRepository
    /**
     * The last measured gap below the visible frame; it is compared with the navigation bar height
     * to detect the moment a keyboard closes.
     */
    private var keyboardHeight = 0

    // Tracks the soft keyboard height and clears focus once the keyboard is closed
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val visibleFrame = Rect()
        binding.root.getWindowVisibleDisplayFrame(visibleFrame)

        val visibleHeight = visibleFrame.bottom

        val screenHeight = binding.root.rootView.height
        // Example: screen 2400 and visible bottom 1500 give 900, which exceeds a 130 navigation
        // bar and is stored. Once the keyboard closes the gap is 130, which is not above 130,
        // while the stored 900 is, so focus is cleared once and 130 is stored.
        val keypadHeight = screenHeight - visibleHeight
        val navigationBarHeight = AppUtils.getNavigationBarHeight(requireActivity())

        // A negative gap is ignored and leaves keyboardHeight unchanged.
        if (keypadHeight >= 0) {
            if (keypadHeight > navigationBarHeight) {
                keyboardHeight = keypadHeight
            } else if (keyboardHeight > navigationBarHeight){
                keyboardHeight = keypadHeight
                binding.root.clearFocus()
            }
        }
    }

    override fun getNavHostFragment(): NavHostFragment {
        return childFragmentManager.findFragmentById(Id.nav_host_account_linked_auth_fragment_container) as NavHostFragment
    }

    /**
     * The factory reads the lateinit repository, so the first access to viewModel must come after
     * onCreateView assigns it.
     */
    val viewModel by activityViewModels<LegacyProjectLoader> { AccountLinkedRepositoryImpl(repository) }

    override fun initViews() {
        super.initViews()
        setupNavigation()

        val dispatcher = requireActivity().onBackPressedDispatcher
        // Bound to viewLifecycleOwner, so the callback is removed with the view. Disabling it
        // before forwarding keeps the dispatcher from routing the forwarded press back into this
        // callback.
        setBackPressedCallback(dispatcher.addCallback(viewLifecycleOwner) {
            val fragment = getNavHostFragment()
            if(fragment.childFragmentManager.backStackEntryCount > 0) {
                fragment.findNavController().popBackStack()
                isEnabled = true
            } else {
                isEnabled = false
                requireActivity().onBackPressed()
            }
        })

        binding.toolbarLeftAction.setOnClickListener {
            // The toolbar action routes through the same dispatcher, so it follows the same
            // pop-or-exit rule as the system back button.
            requireActivity().onBackPressed()
        }

        viewTreeObserver = binding.root.viewTreeObserver
        viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    override fun observeViewModel() {
        // Collection is suspended while the view is below STARTED. Each collectLatest suspends
        // until its flow ends, so the three flows need separate child launches to run side by
        // side.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            launch {
                viewModel.loading
                    .collectLatest {
                        if (it) {
                            binding.loadingLayout.visibility = View.VISIBLE
                            binding.loadingView.playAnimation()
                        } else {
                            binding.loadingLayout.visibility = View.GONE
                            binding.loadingView.cancelAnimation()
                        }
                    }
            }
            launch {
                viewModel.toolbarIcon
                    .collectLatest {
                        binding.toolbarLeftAction.setImageDrawable(AppCompatResources.getDrawable(requireContext(), it))
                    }
            }
            launch {
                viewModel.success
                    .collectLatest { isSuccess ->
                        if(isSuccess) {
                            val bundle = bundleOf(
                                "connectTintintSuccess" to true
                            )
                            findNavController()
                                .navigate(Id.action_memberAccountLinkedAuthContainerFragment_to_memberAccountLinkedFragment, bundle)
                        }
                    }
            }
        }
    }

    override fun createBinding(): MemberAuthContainerBinding {
        return MemberAuthContainerBinding.inflate(layoutInflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Assigned before super.onCreateView so the repository exists before any later access to
        // viewModel.
        repository = MemberRepository.getInstance()

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        // Removes the listener from the window's observer, which holds it once the view has been
        // attached; the root is already detached here. This runs before super because the
        // listener reads binding.
        requireActivity().window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        super.onDestroyView()
    }
}
