/*
 * Supplies a ViewModel factory as a function object; each call builds a new
 * AccountLinkedRepositoryImpl around MemberRepository.getInstance().
 */
package com.cyvetra.ver2.controller.member.verifyphone

import androidx.lifecycle.ViewModelProvider
import app.repository.AccountLinkedRepositoryImpl
import app.repository.MemberRepository

object ViewModelFactoryProvider:  () -> ViewModelProvider.Factory{
    override fun invoke(): ViewModelProvider.Factory {
        return AccountLinkedRepositoryImpl(MemberRepository.getInstance())
    }
}
