<#import "_layout.ftl" as l>
<@l.page>
<@l.itemTable items=medicineItems cols=["effects", "recipe"]/>
</@l.page>
