package app.repository

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * The ViewModel factory of the member screens: builds any view model whose constructor takes the
 * MemberRepository.
 */
class AccountLinkedRepositoryImpl(private val repository: MemberRepository) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return modelClass.getConstructor(MemberRepository::class.java).newInstance(repository)
    }
}
