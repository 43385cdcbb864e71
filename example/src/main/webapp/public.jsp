<%@ page contentType="text/plain; charset=UTF-8" session="false" %>public page, no sign-in needed
